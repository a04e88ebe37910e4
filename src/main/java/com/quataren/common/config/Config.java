/*
 * Holds the app's network endpoints and a few related settings as static members, so other code
 * reads an address or calls a builder instead of writing URLs inline. Most endpoints are complete
 * string constants with the version query already attached. The methods return fixed strings,
 * reuse a constant, or join HOST or WEB_DIST with a path and append caller-supplied values without
 * URL encoding. The live-video helpers form a chain: getliveStreamName produces a name that
 * getRtmpAddressUrl turns into a push address and getLiveAddress into a playback address.
 * CERTIFY_STATUS can be changed and getliveStreamName depends on the clock and chance; everything
 * else is fixed or a pure function of its arguments, so no setup order is needed.
 */
package com.quataren.common.config;

import com.quataren.exp.utils.DateUtil;

/**
 * App相关的配置参数
 */
public class Config {
    /**
     * The one non-final field: any code may write it, and every reader in the process sees the
     * change. It starts as false each time the class is loaded.
     */
    public static boolean CERTIFY_STATUS=false;
    //数据相关的主机
    public static final String HOST_DATA_PROTOCAL = "data.service.example";           //不带协议的主机名
    /**
     * Built from a constant expression, so the compiler folds it into one literal and inlines it
     * into any class that reads it. After changing a host constant, dependent classes must be
     * recompiled to pick up the new value.
     */
    public static final String DATA_HOST = "http://" + HOST_DATA_PROTOCAL;          //带协议的主机地址

    //WEB相关的主机
    public static final String HOST_WEB_PROTOCAL = "web.service.example";             //不带协议的主机名
    public static final String WEB_HOST = "http://" + HOST_WEB_PROTOCAL;            //带协议的主机地址

    //分发相关的主机
    public static final String HOST_WEB_DIST = "dist.service.example";               //不带协议的主机名
    /**
     * WEB_DIST is the base for the share and card pages built by getShareUrl and getScanBarcodeUrl
     * further down.
     */
    public static final String WEB_DIST = "http://" + HOST_WEB_DIST;                //带协议的主机地址

    //接口主机名及测试主机名
    public static final String HOST_WITHOUT_PROTOCAL_TEST="test-api.service.example";
    /**
     * HOST joins this name with the http scheme. Most builder methods below start from HOST, while
     * the literal URL constants repeat the host text and would not follow a change here.
     */
    public static final String HOST_WITHOUT_PROTOCAL="api.service.example";

    //带协议的接口主机地址
    public static final String HOST = "http://" + HOST_WITHOUT_PROTOCAL;

    /**
     * Login, registration, password change, trade and cash use https; the other api endpoints here
     * use http on the same host. Keep each literal's scheme when editing it.
     */
    public static final String URL_LOGIN = "https://api.service.example/exp/Login.do?v=1.0.0";
    public static final String URL_REGISTER = "https://api.service.example/exp/Reg.do?v=1.0.0";
    public static final String URL_MODIFYINFO = "http://api.service.example/exp/ModifyInfo.do?v=1.0.0";
    public static final String URL_Certificate = "http://api.service.example/exp/Certificate.do?v=1.0.0";
    /**
     * URL_Certificate and URL_CERTIFICATE hold the same address, so either name reaches the same
     * endpoint. The same holds for other pairs such as the question-list, create-group and
     * buddy-list constants.
     */
    public static final String URL_CERTIFICATE = "http://api.service.example/exp/Certificate.do?v=1.0.0";
    public static final String URL_GET_QUESTDETAILS = "http://api.service.example/exp/QuestDetail.do?v=1.0.0";


    /**
     * Verify and Captcha sit under the comm path rather than exp, as does URL_UPDATE further down.
     */
    public static final String URL_GET_VERIFYCODE = "http://api.service.example/comm/Verify.do?v=1.0.0";
    public static final String URL_GET_CAPTCHA = "http://api.service.example/comm/Captcha.do?v=1.0.0";
    public static final String URL_INVITE_TO_ARGUE = "http://api.service.example/exp/Invite.do?v=1.0.0";
    public static final String URL_FEEDBACK = "http://api.service.example/exp/Feedback.do?v=1.0.0";
    public static final String URL_MODIFY_PASSWORD = "https://api.service.example/exp/Pwd.do?v=1.0.0";
    public static final String URL_MODIFY_INF = "http://api.service.example/exp/ModifyInfo.do?v=1.0.0";     //修改个人信息
    public static final String URL_SAVECOUPON = "http://api.service.example/exp/SaveCoupon.do?v=1.0.0";


    public static final String URL_GET_QUESTIONS = "http://api.service.example/exp/QuestList.do?v=1.0.0";
    public static final String URL_GET_QUESTION_LIST = "http://api.service.example/exp/QuestList.do?v=1.0.0";

    public static final String URL_PUBBID = "http://api.service.example/exp/SendBid.do?v=1.0.0";
    public static final String URL_TENDERLIST = "http://api.service.example/exp/TenderList.do?v=1.0.0";
    public static final String URL_BIDLIST = "http://api.service.example/exp/BidList.do?v=1.0.0";

    public static final String URL_TENDERDETAIL = "http://api.service.example/exp/TenderDetail.do?v=1.0.0";
    public static final String URL_BIDDETAIL = "http://api.service.example/exp/BidDetail.do?v=1.0.0";
    public static final String URL_BIDDERLIST = "http://api.service.example/exp/BidderList.do?v=1.0.0";
    public static final String URL_BID = "http://api.service.example/exp/Bid.do?v=1.0.0";

    public static final String URL_MY_LIVE = "http://api.service.example/exp/GetMyLiveInfo.do?v=1.0.0";//我的直播


    public static final String URL_GET_EXPERTLIST = "http://api.service.example/exp/QueryExpert.do?v=1.0.0";
    /**
     * Same address as URL_PUBBID.
     */
    public static final String URL_SENDBID = "http://api.service.example/exp/SendBid.do?v=1.0.0";
    public static final String URL_QUERYTENDER = "http://api.service.example/exp/QueryTender.do?v=1.0.0";

    public static final String URL_Answer = "http://api.service.example/exp/Answer.do?v=1.0.0";
    /**
     * Points at a static agreement page on the distribution host rather than an api endpoint, so
     * it has no version query.
     */
    public static final String URL_GET_LOCK = "http://dist.service.example/common/agreement/answerAgreement.html";
    public static final String URL_LOCK_QUESTION ="http://api.service.example/exp/Lock.do?v=1.0.0";
    public static final String URL_FIRST_LOCK_QUESTION ="http://api.service.example/exp/FirstLock.do?v=1.0.0";
    public static final String AGREEMENT="http://dist.service.example/coop/login/view/agreement3.html";
    public static final String URL_DeleteChat="http://api.service.example/exp/HiddenGroup.do?v=1.0.0";
    public static final String URL_CreateGroup="http://api.service.example/exp/CreateGroup.do?v=1.0.0";
    public static final String URL_CREATGROUP="http://api.service.example/exp/CreateGroup.do?v=1.0.0";


    public static final String URL_ModifyInfo="http://api.service.example/exp/ModifyInfo.do?v=1.0.0";

    /**
     * This address has no query string, so a caller adding parameters must start them with '?'
     * rather than '&'. getCaseAgentUrl targets the same path with the version query included.
     */
    public static final String URL_COMMIT_PACT = "http://api.service.example/exp/CommitPact.do";

    public static final String URL_GET_PERSONAL_DATAS = "http://api.service.example/exp/UserInfo.do?v=1.0.0";
    public static final String URL_GET_HOMEPAGE_INF = "http://api.service.example/exp/Homepage.do?v=1.0.0";

    public static final String URL_GET_BALANCE = "http://api.service.example/exp/Balance.do?v=1.0.0";
    public static final String URL_TRADE = "https://api.service.example/exp/Trade.do?v=1.0.0";
    public static final String URL_CASH = "https://api.service.example/exp/Cash.do?v=1.0.0";
    public static final String URL_GETCOUPON = "http://api.service.example/exp/Coupon.do?v=1.0.0";

    public static final String URL_TRADE_DETAIL = "http://api.service.example/exp/TradeDetail.do?v=1.0.0";
    public static final String URL_EXP_SET = "http://api.service.example/exp/Set.do?v=1.0.0";
    public static final String URL_GET_TRADE_LIST = "http://api.service.example/exp/TradeList.do?v=1.0.0";
    /**
     * Base of the stream push address: getRtmpAddressUrl appends liveAppName, a slash, the stream
     * name and a vhost query to it.
     */
    public static final String rtmpAddress = "rtmp://video-center.alivecdn.com/";
    /**
     * The same segment also appears literally in getLiveAddress and VIDEO_HOST, so renaming it
     * here alone leaves those two unchanged.
     */
    public static final String liveAppName = "gstoneMeet";

    public static final String URL_BUDDYLIST = "http://api.service.example/exp/BuddyList.do?v=1.0.0";
    public static final String URL_GET_BUDDY_LIST = "http://api.service.example/exp/BuddyList.do?v=1.0.0";
    public static final String URL_ADD_BUTTY = "http://api.service.example/exp/AddBuddy.do?v=1.0.0";
    public static final String URL_SUBMIT_FEED = "http://api.service.example/exp/SubmitFeed.do?v=1.0.0";

    public static final String URL_GET_EXPERT_LIST = "http://api.service.example/exp/ExpertList.do?v=1.0.0";//专家团列表
    public static final String URL_GET_EXPERT_DETAILS = "http://api.service.example/exp/ExpertInfo.do?v=1.0.0";//专家详情

    /**
     * Only the String.format builders getUserInfoUrl and getAnswerUrl read this. Every other URL
     * hardcodes v=1.0.0, so changing VERSION does not move them.
     */
    public static final String VERSION = "1.0.0";
    /**
     * Standard media type for JSON request bodies.
     */
    public static final String CONTENT_TYPE="application/json";
    public static final String ACCESSMEET="http://api.service.example/exp/AccessMeetNotify.do?v=1.0.0";
    public static final String LEAVENMEET="http://api.service.example/exp/LeaveMeetNotify.do?v=1.0.0";
    public static final String SENDMEETNOTIFY="http://api.service.example/exp/SendMeetNotify.do?v=1.0.0";
    public static final String GETJOINMEET="http://api.service.example/exp/GetJoinMeetMemeber.do?v=1.0.0";
    public static final String UPDATEMEETMEMBERSTATUS="http://api.service.example/exp/ModifyMeetMemberStatus.do?v=1.0.0";
    public static final String ADD_Team ="http://api.service.example/exp/AddExpToDept.do?v=1.0.0";
    public static final String DELETE_Team="http://api.service.example/exp/DelExpFromDept.do?v=1.0.0";
    public static final String SORT_Team="http://api.service.example/exp/SortExpForDept.do?v=1.0.0";
    public static final String TOBEADD_Team="http://api.service.example/exp/GetAllExpInDept.do?v=1.0.0";
    public static final String GET_TeamList ="http://api.service.example/exp/GetDeptMembers.do?v=1.0.0";
    /**
     * Same address as GET_TeamList.
     */
    public static final String GET_DEPT_MEMBERS ="http://api.service.example/exp/GetDeptMembers.do?v=1.0.0";
    //liveList的type值
    public static final String IsFromWhichApp="16";
    public static final String GET_LIVE_LIST_INFO = "http://api.service.example/exp/GetLiveListInfo.do?v=1.0.0";
    public static final String GET_LIVE_LIST_NOINFO = "http://api.service.example/exp/GetLiveDetailNoList.do?v=1.0.0";//查看详情，实时


    public static final String GET_LIVE_QUESTION = "http://api.service.example/exp/GetLiveQuestion.do?v=1.0.0";
    public static final String URL_LIVE_BTN = "http://api.service.example/exp/GetDeptButton.do?v=1.0.0";//获取直播上的报名和签到
    public static final String GETONAIRLIVEDETAIL = "http://api.service.example/exp/GetOnAirLiveDetail.do?v=1.0.0";//直播详情 实时


    public static final String URL_GET_SPECIAL_LIST=  "http://api.service.example/exp/SpecialList.do?v=1.0.0";
    public static final String MAINSTUDIO= "e24931";//主机构ID
    public static final String ALLSTUDIO ="http://api.service.example/exp/GetDeptList.do?v=1.0.0";//获取所有机构

    public static final String ADD_LIVE_INFo="http://api.service.example/exp/AddLiveInfo.do?v=1.0.0";//主持人添加题目
    public static final String ADD_LIVE_QUESTION = "http://api.service.example/exp/AddLiveQuestion.do?v=1.0.0";//主持人添加问题
    public static final String URL_LIVE_STATUS="http://api.service.example/exp/UpdateLiveStatus.do?v=1.0.0";//更新直播状态
    /**
     * This endpoint is on the web host, unlike its neighbours on the api host.
     */
    public static final String URL_ULOADBAIDUDOC="http://web.service.example/data/UploadBaiDuDoc.do?v=1.0.0";//添加百度云文档
    public static final String ADD_LIVE_NUM="http://api.service.example/exp/AddLiveWatchNum.do?v=1.0.0";//添加直播浏览量
    public static final String SHARE_LIST="http://api.service.example/exp/GetShareLiveInfo.do?v=1.0.0";
    public static final String SHARE_LIVEDETAIL="http://api.service.example/exp/ShareLiveDetail.do?v=1.0.0";
    public static final String CLOSE_LIVE_QUESTION="http://api.service.example/exp/ClosLiveQuestion.do?v=1.0.0";//关闭直播下的提问
    public static final String GET_LIVE_INFO="http://api.service.example/exp/GetLiveInfo.do?v=1.0.0";//获取直播信息
    public static final String VIDEOMETTING_LIST="http://api.service.example/exp/GetLiveMeetList.do?v=1.0.0";//视频会议列表
    public static final String VIDEOMETTING_NEW="http://api.service.example/exp/ModifyMeetInfo.do?v=1.0.0";//视频会议新发起
    public static final String VIDEOMETTING_DELETE="http://api.service.example/exp/DeleteLiveMeet.do?v=1.0.0";//视频会议删除
    public static final String LIVESTREAMMIX="http://api.service.example/exp/LiveMultipleStreamMix.do?v=1.0.0";//视频会议混流
    public static final String UPDATE_MEETSTATUS="http://api.service.example/exp/UpdateLiveMeetStatus.do?v=1.0.0";//更改会议状态
    public static final String DEL_LIVE_INFO="http://api.service.example/exp/DeleteLiveInfo.do?v=1.0.0";//删除直播信息
    public static final String UPDATETRAINTIME="http://api.service.example/exp/UpdateTrainTime.do?v=1.0.0";//修改 统计时间
    public static final String QUERYTRAINTIME="http://api.service.example/exp/QueryTrainTime.do?v=1.0.0";//查询 统计时间
    public static final String QUERYTRAINTIMEDetail="http://api.service.example/exp/QueryTrainTimeDetail.do?v=1.0.0";//查询 统计时间 具体
    public static final String CLEARTRAINTIME="http://api.service.example/exp/ClearTrainTime.do?v=1.0.0";//清除 统计时间

    public static final String URL_ADDFILEType="http://api.service.example/exp/AddDeptDocTypes.do?v=1.0.0";//添加文档类型
    public static final String URL_QUERYFileType="http://api.service.example/exp/QueryDeptDocTypes.do?v=1.0.0";//查询文档类型
    public static final String URL_DELETEFileType="http://api.service.example/exp/DeleteDeptDocTypes.do?v=1.0.0";//删除文档类型
    public static final String URL_CHANGEFileType="http://api.service.example/exp/ModifyDeptDocTypes.do?v=1.0.0";//修改文档类型

    public static final String URL_QUERYFile="http://api.service.example/exp/QueryDeptDocs.do?v=1.0.0";//查询文档
    public static final String URL_DELETEFile="http://api.service.example/exp/DeleteDeptDocs.do?v=1.0.0";//删除文档
    public static final String URL_CHANGEFile="http://api.service.example/exp/ModifyDeptDocs.do?v=1.0.0";//修改文档

    public static final String URL_QiQuery="http://api.service.example/exp/GetQiChaChaAuthUrl.do?v=1.0.0";//获取企查查授权地址

    public static final String URL_TollSQuery="http://api.service.example/exp/GetExpTools.do?v=1.0.0";//获取机构的常用工具
    public static final String URL_TollAdd="http://api.service.example/exp/AddExpTools.do?v=1.0.0";//添加常用工具
    public static final String URL_TollDelete="http://api.service.example/exp/DelExpTools.do?v=1.0.0";//删除常用工具
    public static final String URL_EXPMeichanism="http://api.service.example/exp/GetExpDepts.do?v=1.0.0";//获取用户的们机构
    public static final String URL_QUERYAuthority="http://api.service.example/exp/CheckDeptAuth.do?v=1.0.0";//查看机构的权限
    public static final String URL_GetExpDept="http://api.service.example/exp/GetExpDeptInfo.do?v=1.0.0";//查看机构的详情


    public static final String URL_MICROCommentWktt="http://api.service.example/exp/CommentWkt.do?v=1.0.0";//微课评论

    public static final String URL_MICROComment="http://api.service.example/exp/GetWktCommentList.do?v=1.0.0";//微课评论列表

    public static final String URL_MICROClickCount="http://api.service.example/exp/AddWktClickTimes.do?v=1.0.0";//点击量

    public static final String URL_MICROClickLike="http://api.service.example/exp/GetWktStatistics.do?v=1.0.0";//点击量点赞评论量
    /**
     * Same address as URL_MICROCommentWktt.
     */
    public static final String URL_ReceiveDetail="http://api.service.example/exp/CommentWkt.do?v=1.0.0";

    public static final String URL_NewsFeed="http://api.service.example/exp/NewestFeedDetail.do?v=1.0.0";//最新答题反馈
    public static final String URL_NewsFeedDetial="http://api.service.example/exp/FeedDetail.do?v=1.0.0";//答题反馈详情
    public static final String URL_GETCERTLIST="http://api.service.example/exp/CertList.do?v=1.0.0";//查看用户认证所需条件

    public static final String URL_GET_EMPLOY_AGREEMENT_LIST="http://api.service.example/exp/PactList.do?v=1.0.0";//获取合同列表
    public static final String URL_WATCH_EMPLOY_AGREEMENT="http://api.service.example/exp/EmployPact.do?v=1.0.0";//雇佣的相关接口

    public static final String URL_GET_GROUP_DOC_LIST="http://api.service.example/exp/DocList.do?v=1.0.0";//文档列表
    public static final String URL_GET_COMMENT_LIST="http://api.service.example/exp/CommentList.do?v=1.0.0";
    public static final String URL_GET_COUPON_INFO="http://api.service.example/exp/CouponInfo.do?v=1.0.0";
    public static final String URL_GET_SETTING= "http://api.service.example/exp/Settings.do?v=1.0.0";
    public static final String URL_GET_DOCUMENTLIST="http://api.service.example/exp/DocList.do?v=1.0.0";
    public static final String URL_UPDATE="http://api.service.example/comm/Update.do?v=1.0.0";
    /**
     * The upload endpoint sits on the data host, not the api host.
     */
    public static final String URL_UPLOAD="http://data.service.example/data/upload.do?v=1.0.0";
    public static final String URL_UPLOADDOC="http://api.service.example/exp/Doc.do?v=1.0.0";
    public static final String LvKe="http://api.service.example/exp/GetLvHeLoginUrl.do?v=1.0.0";

    //SharedPreferences相关的名称与键
    public static final String SP_NAME_CONFIG="config";
    /**
     * These are keys read and written inside the preferences file named by SP_NAME_CONFIG, not
     * file names themselves.
     */
    public static final String SP_KEY_ALIPAY_ACCOUNT_ID="alipay_account_ID";
    public static final String SP_PAY_PWD="pay_pwd";
    public static final String SP_ISORNOT_HASPAYPWD="isornot_paypwd";

    public static  String getUserInfoUrl(int uid){
        return String.format("%1$s/exp/UserInfo.do?v=%2$s&uid=%3$s",HOST,VERSION,uid);
    }
   public static String getQueryNamesUrl(){
        return "http://api.service.example/exp/QueryByID.do?v=1.0.0";
    }

    /**
     * getExpIdUrl returns this same address.
     */
    public static String getQueryByPhoneNum(){
        return "http://api.service.example/exp/QueryByMobile.do?v=1.0.0";
    }
    public static String getInviteReviewUrl() {
        return "http://api.service.example/exp/InviteReview.do?v=1.0.0";
    }

    public static String getScanFinishUrl(){
    return "http://api.service.example/exp/Scan.do?v=1.0.0";
}

    public static String getWebloginUrl(){
        return "http://api.service.example/exp/ConfirmWeb.do?v=1.0.0";
    }
    /**
     * The address ends with an empty k parameter, so a caller appends the value directly after it.
     * p and c are already fixed in the string, so adding them again would repeat those parameters.
     */
    public static String getPresetAnswerListUrl(){
        return "http://api.service.example/exp/QueryAnswer.do?v=1.0.0&p=0&c=10000&k=";
    }
    public static String getAddPresetAnswerUrl(){
        return "http://api.service.example/exp/ModelAnswer.do?v=1.0.0";
    }
    /**
     * Returns the same address as getAddPresetAnswerUrl, so nothing in the URL itself separates
     * adding from deleting.
     */
    public static String getDeletePresetAnswerUrl(){
        return "http://api.service.example/exp/ModelAnswer.do?v=1.0.0";
    }
    public static String getCaseAgentUrl(){
        return "http://api.service.example/exp/CommitPact.do?v=1.0.0";
    }

    /**
     * Same address as URL_INVITE_TO_ARGUE.
     */
    public static String getAddMemberUrl() {
        return "http://api.service.example/exp/Invite.do?v=1.0.0";
    }
    public static String getExpIdUrl() {
        return "http://api.service.example/exp/QueryByMobile.do?v=1.0.0";
    }
    /**
     * Same layout as getUserInfoUrl but with a qi parameter. For qi "q9" the result ends with
     * Answer.do?v=1.0.0&qi=q9. Because the value goes through %s, a null argument becomes the text
     * null.
     */
    public static String getAnswerUrl(String qi) {
        return String.format("%1$s/exp/Answer.do?v=%2$s&qi=%3$s",HOST,VERSION, qi);
    }
    public static String getGroupDocUrl(String groupid,int count){
        // Only gi and c come from the caller; o, t and p are fixed in the format string. For
        // groupid "g1" and count 20 the result ends with
        // GroupMsgList.do?v=1.0.0&gi=g1&o=1&t=1&p=0&c=20.
        return "http://api.service.example/exp/GroupMsgList.do?v=1.0.0"+String.format("&gi=%1$s&o=1&t=1&p=0&c=%2$s",groupid,count);
    }

    //访问设置相关接口
    public static String getBuddySetUrl(){
        return  "http://api.service.example/exp/SetBuddy.do?v=1.0.0";
    }
    public static String getBuddyUrl(){
        return  "http://api.service.example/exp/Buddy.do?v=1.0.0";
    }

    //优惠券列表
    public static String getCouponList(int t,String su , String du ){
        // t is printed as its decimal value, so 2, "a" and "b" give the tail &t=2&su=a&du=b. su
        // and du go in verbatim, so characters such as & or spaces in them need encoding before
        // the call.
        return "http://api.service.example/exp/CouponList.do?v=1.0.0"+String.format("&t=%1$s&su=%2$s&du=%3$s",t,su,du);
    }

  public static String getliveStreamName(String puri){
        // The result depends on the clock and on chance, so two calls usually differ. To get
        // matching push and playback addresses, generate the name once and pass that same value to
        // getRtmpAddressUrl and getLiveAddress.
        String timeStamp = DateUtil.formatTimeMin2();
        // Math.random() is in [0, 1), so scaling by 100 and truncating gives 0 to 99; for example,
        // 0.4237 becomes 42. The suffix is not padded, so it has one or two digits.
        int rand = (int)(Math.random()*100);
        // No separators are inserted, so the parts run together: puri "u5", a timestamp T and 42
        // give meetu5T42.
        return "meet"+puri+timeStamp+rand;
  }
  public static String getRtmpAddressUrl(String livestreamName){
        // For stream name s1 the result is rtmpAddress followed by
        // gstoneMeet/s1?vhost=live.service.example. The vhost is the same host that getLiveAddress
        // serves from.
        return Config.rtmpAddress+Config.liveAppName+"/"+livestreamName+"?vhost=live.service.example";
  }
  public static String getLiveAddress(String livestreamName){
        // Playback counterpart of getRtmpAddressUrl: the same stream name under the live host with
        // an .m3u8 suffix, the HLS playlist form. The prefix equals VIDEO_HOST but is written out
        // literally here.
        return "http://live.service.example/gstoneMeet/"+livestreamName+".m3u8";
  }

    //图片及文件(对象存储)主机: 对象名直接拼在路径后
    public static final String IMAGE_HOST = "http://images.example/";
    //视频流主机
    public static final String VIDEO_HOST = "http://live.service.example/gstoneMeet/";

    public static String getDefaultUrl(String objectKey) {
        // The key follows the trailing slash of IMAGE_HOST, so a key that starts with a slash
        // would produce a double slash. A null key yields the text null.
        return IMAGE_HOST + objectKey;
    }
    public static String getVideoUrl(String objectKey) {
        return VIDEO_HOST + objectKey;
    }
    public static String getAppIconUrl() {
        return getDefaultUrl("app_icon.png");
    }
    //分享链接: type 1 绿石圈动态, 2 专家名片
    public static String getShareUrl(int type, String id) {
        return type == 1 ? WEB_DIST + "/share/feed.html?fid=" + id : WEB_DIST + "/share/expert.html?ei=" + id;
    }
    //二维码名片内容, 后面拼 &su=<uri>
    public static String getScanBarcodeUrl() {
        return WEB_DIST + "/share/card.html?v=1.0.0";
    }
    public static String getAppStartPageUrl(String phone) {
        // The phone number is appended after pn= without encoding.
        return HOST + "/exp/AppStartPage.do?v=1.0.0&pn=" + phone;
    }
    public static String getBanlanceListUrl() {
        return HOST + "/exp/BalanceList.do?v=1.0.0";
    }
    public static String getBanlanceDetlUrl() {
        return HOST + "/exp/BalanceDetail.do?v=1.0.0";
    }
    public static String getWithDrawInfoUrl() {
        return HOST + "/exp/CashInfo.do?v=1.0.0";
    }
    public static String getBuddyGroupListUrl() {
        return HOST + "/exp/BuddyGroupList.do?v=1.0.0";
    }
    public static String getBuddyGroupUrl() {
        return HOST + "/exp/BuddyGroup.do?v=1.0.0";
    }
    public static String getEditBuddyGroupUrl() {
        return HOST + "/exp/EditBuddyGroup.do?v=1.0.0";
    }
    public static String getCreateGroupUrl() {
        // Returns the constant rather than building from HOST, so it does not follow HOST changes.
        return URL_CreateGroup;
    }
    public static String getGroupListUrl() {
        return HOST + "/exp/GroupList.do?v=1.0.0";
    }
    public static String getGroupInfoUrl(String gid) {
        // gid is concatenated as-is, so a null gid gives gi=null. getQuitGroupUrl below behaves
        // the same way.
        return HOST + "/exp/GroupInfo.do?v=1.0.0&gi=" + gid;
    }
    public static String getGroupRenameUrl() {
        return HOST + "/exp/RenameGroup.do?v=1.0.0";
    }
    public static String getKickGroupMemberUrl() {
        return HOST + "/exp/KickMember.do?v=1.0.0";
    }
    public static String getQuitGroupUrl(String gid) {
        return HOST + "/exp/QuitGroup.do?v=1.0.0&gi=" + gid;
    }
    public static String getSendMsgUrl() {
        return HOST + "/exp/SendMsg.do?v=1.0.0";
    }
    public static String getPushStatUrl() {
        return HOST + "/exp/PushStat.do?v=1.0.0";
    }
    public static String getTraeStatusUrl() {
        return HOST + "/exp/TradeStatus.do?v=1.0.0";
    }
    public static String getDocConvertUrl() {
        return HOST + "/exp/DocConvert.do?v=1.0.0";
    }
    public static String getExpertInfoUrl(int eid) {
        // Relies on URL_GET_EXPERT_DETAILS already carrying a query, which is why the id is added
        // with &. eid 12 gives a URL ending in ExpertInfo.do?v=1.0.0&ei=12.
        return URL_GET_EXPERT_DETAILS + "&ei=" + eid;
    }
    public static String getEditExpertInfoUrl() {
        // This is the same address as URL_MODIFYINFO and URL_ModifyInfo.
        return URL_MODIFY_INF;
    }
    public static String getExpertSetUrl() {
        return URL_EXP_SET;
    }
    public static String getEachotherReviewsUrl() {
        return HOST + "/exp/EachotherReviews.do?v=1.0.0";
    }
    /**
     * This path differs from getEachotherReviewsUrl only by the missing s, so check the path when
     * choosing between the two.
     */
    public static String getEachotherReviewUrl() {
        return HOST + "/exp/EachotherReview.do?v=1.0.0";
    }
    public static String getDeleteEachotherReviewUrl() {
        return HOST + "/exp/DeleteEachotherReview.do?v=1.0.0";
    }
    public static String getGreenStoneCircleFeedUrl() {
        return HOST + "/exp/FeedList.do?v=1.0.0";
    }
    public static String getGreenStoneCircleFeedDetailUrl() {
        // Reuses URL_NewsFeedDetial instead of a HOST-based path, unlike the neighbouring feed
        // methods.
        return URL_NewsFeedDetial;
    }
    public static String getPublishGreenStoneCircleFeedUrl() {
        return URL_SUBMIT_FEED;
    }
    public static String getPublishCommentFeedUrl() {
        return HOST + "/exp/CommentFeed.do?v=1.0.0";
    }
    public static String getDeleteGreenStoneCircleFeedUrl() {
        return HOST + "/exp/DeleteFeed.do?v=1.0.0";
    }

    public static final String FEED_VIDEO_BG ="zaixianfalvxuanchuan20170829_W900_H500_S48.jpg";
}

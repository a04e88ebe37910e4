/*
 * Shows the user's time-axis web page in a WebView and shares either that page or a single feed
 * item through UMShare. onCreateView starts a chain of callbacks: getNewSession stores the
 * session, requestExpertAuthInfo then stores ida, names and images, and goWeb finally builds and
 * loads the page URL. The page therefore appears only after both requests succeed. Sharing reads
 * idf or fid back out of the WebView's current URL. The static count limits how often Dynamic
 * pages are handed to ContaWebActivity.
 */
package com.quataren.exp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.UMShare;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeAxisActivity extends Fragment {
    private WebView clWebView;
    private String url, session;
    /**
     * Taken from the current user when the fragment is constructed. refrsh reads it again, so a
     * user change shows up in later URLs.
     */
    private String uri = AppContext.getCurrentUser().getUri();
    /**
     * Broadcast action sent by the "动态" title button. Receivers are registered elsewhere.
     */
    public static final String action = "timeaxiis.broadcast.action";
    boolean isLoadUrl = false;
    /**
     * currIdf is parsed from the current URL in share and reused in both share URLs. It keeps its
     * last value when the URL has no idf.
     */
    String currIdf,oriUrl;
    /**
     * Filled by requestExpertAuthInfo and getNewsDetail. The idf=0 checks choose between
     * expName/headImg and companyName/Img.
     */
    private String companyName, expName, Img, headImg, detailTitle,detailPic,detailContent;
    String titleMsg, shareContent, shareUrl, shareImg;
    /**
     * idaa is the ida returned by requestExpertAuthInfo. goWeb and both share URLs embed it.
     */
    private String idaa,title,content,newsImg,fid;
    /**
     * Static, so every instance of this fragment shares it. Once a Dynamic page has been
     * redirected it stays at 1 until refrsh resets it.
     */
    public static int count = 0;//判断跳转次数

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_click_like, null);
        // Starts the session, expert-info and load chain. goWeb runs only from those callbacks, so
        // it loads into the clWebView that initView assigns.
        getNewSession();
        initView(view);
        return view;


    }

    private void initView(View view) {
        TitleBar mTitleBar = (TitleBar) view.findViewById(R.id.time_title);

        // The first listener broadcasts action for the "动态" entry. The second starts a share of
        // whatever page is currently shown.
        mTitleBar.setRightStr(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到动态

                Intent intents = new Intent(action);
                getActivity().sendBroadcast(intents);

            }
        }, "动态", " 分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        view.findViewById(R.id.linearlayouttop).setVisibility(View.GONE);
        clWebView = (WebView) view.findViewById(R.id.company_studio__webview);
        WebSettings webSettings = clWebView.getSettings();
        /**处理H5页面太大显示不全**/
        // 设置是否支持viewport属性，默认值 false
        // 页面通过`<meta name="viewport" ... />`自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        // 设置是否使用 overview mode 加载页面，默认值 false
        webSettings.setLoadWithOverviewMode(true);
        // The time-axis page is an H5 app. It needs JavaScript, and DOM storage is enabled below
        // for it as well.
        webSettings.setJavaScriptEnabled(true);//启用JavaScript
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setDomStorageEnabled(true);

        clWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {                                  //注意:返回值是true的时候控制去弹出Js对话框         //若返回值是false时，弹出的是Android本地的对话框
                // Each button settles the JsResult, so the page's confirm() receives true or false
                // from this native dialog.
                android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(getActivity());
                b.setTitle("提示");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                b.create().show();
                return true;
            }
        });

        clWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                Log.e("Tag", "view-->" + url);
                Log.e("Tag", "startsssss");
                    clWebView.loadUrl(url);
                    if (isLoadUrl == false) {
                        isLoadUrl = true;
                        view.loadUrl(url);
                    }
                    return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("Tag", "finish" + url);
                if (url.contains("Dynamic") && count==0) {
                    count ++;
                    clWebView.goBack();
                    Intent intent = new Intent(getActivity(), ContaWebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", "");
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("Tag", "start" + url);
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });

    }

    /**
     * Full refresh: it rereads uri, restarts the session chain (which ends in goWeb loading a
     * freshly built URL), resets count and reloads the current page.
     */
    public void refrsh() {

        Log.e("Tag", "refresh");
        uri = AppContext.getCurrentUser().getUri();
        getNewSession();
        count =0;
        if (clWebView != null) {
            clWebView.reload();
        }
    }

    /**
     * Only reloads the current page. The session, uri and count stay as they are.
     */
    public void refrshUrl() {
        Log.e("Tag", "refresh");

        if (clWebView != null) {
            clWebView.reload();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Log.e("Tag", "isVisibleToUser"+isVisibleToUser);

    }

    /**
     * The share target depends on the current URL. A TimeAxis page is shared at once from cached
     * fields. A Dynamic page first fetches its feed detail and shares in that callback. A WebView
     * with no URL yet shares nothing.
     */
    private void share() {
        UMShare umShare = new UMShare(getActivity(), 1);
        String defultUrl = clWebView.getUrl();
        if (defultUrl == null) {
            return;
        }
        // Example: "...&idf=0&isFrom=app..." gives the substring "idf=0", and the text after "="
        // makes currIdf "0". idf is extracted only when "&isFrom=" follows "&idf=".
        int idfStart = defultUrl.indexOf("&idf=");
        int idfEnd = defultUrl.indexOf("&isFrom=");
        if (idfStart >= 0 && idfEnd > idfStart) {
            String currIdfStr = defultUrl.substring(idfStart + 1, idfEnd);
            currIdf = currIdfStr.substring(currIdfStr.indexOf("=") + 1);
        }

        if (clWebView.getUrl().contains("TimeAxis")) {
            // For idf=0 the expert's own name and head image are used. For any other idf the
            // company name and the "cl" image are used.
            shareContent =(defultUrl.contains("idf=0") ? expName : companyName)+"最近都在忙些什么";
            titleMsg = (defultUrl.contains("idf=0") ? expName : companyName)+"与您分享了TA的足迹";
            shareImg = defultUrl.contains("idf=0") ? Config.getDefaultUrl(headImg) : Config.getDefaultUrl(Img);

            shareUrl = "http://web.app.example/mobile/wxMiddle.html?ownUri=" + uri + "&target=TimeAxis&ida=" + idaa + "&idf=" + currIdf + "&isFromWhichApp=16";
            Log.e("Tag", "dbg  shareUrl====" + shareUrl);
            umShare.setShareContent(shareContent, titleMsg, shareUrl,
                    umShare.makeUmImage(getActivity(), shareImg, "", "", "", 100));
            umShare.share();
        } else if (clWebView.getUrl().contains("Dynamic")) {

            String currUrl = clWebView.getUrl();
            // Example: "...&fid=42&ida=7" gives "fid=42" and then currFid "42". Without "&fid="
            // followed by "&ida=", nothing is shared.
            int fidStart = currUrl.indexOf("&fid=");
            int fidEnd = currUrl.indexOf("&ida=");
            if (fidStart < 0 || fidEnd <= fidStart) {
                return;
            }
            String currFidStr = currUrl.substring(fidStart + 1, fidEnd);

            String currFid = currFidStr.substring(currFidStr.indexOf("=") + 1);

            // Sharing continues asynchronously. The fields logged below still hold values from
            // before this request.
            getNewsDetail(currFid);
            Log.e("Tag", "dbg img===========" + shareImg + "    " + titleMsg);

        }
    }

    /**
     * Requests one feed item and shares it. Code "1000" means success, and the item is the first
     * entry of r.fl. After the code check the share runs even when the code differs or parsing
     * failed. In that case the detail fields keep whatever they held before. A failed request
     * shares nothing.
     */
    private void getNewsDetail(String fid) {
        String url = "http://api.app.example/exp/FeedDetail.do?v=1.0.0&fid=" + fid;

        HttpManager.getInstance().get(getActivity(), url, new IJSONCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e("TAg", "dbg getNewsDetail====" + response.toString());
                String code = response.optString("c");
                if (TextUtils.equals("1000", code)) {

                    try {
                        JSONObject feedDetail = response.getJSONObject("r").getJSONArray("fl").getJSONObject(0);
                        detailTitle = feedDetail.getString("title");

                        // An empty title falls back to the same text as a time-axis share title.
                        if(TextUtils.isEmpty(detailTitle)) {
                            detailTitle =  (clWebView.getUrl().contains("idf=0") ? expName:companyName) +"与您分享了TA的足迹";
                        }
                        // 动态的内容

                        JSONObject newContent = null;
                        detailContent = null;
                        // Content comes from the item's own "content" first, then from the first
                        // entry of "pl". If both are absent, the fallback text below is used.
                        if(feedDetail.has("content") ){
                            detailContent = feedDetail.getString("content");
                        }else if(feedDetail.has("pl")) {
                            JSONArray newContentlist = feedDetail.getJSONArray("pl");
                            if (newContentlist != null && newContentlist.length() > 0) {
                                newContent = newContentlist.getJSONObject(0);
	                            if(newContent!=null) {
                                    detailContent = newContent.getString("content");
	                            }
                            }
                        }


                        if(TextUtils.isEmpty(detailContent)) {
                            detailContent = (clWebView.getUrl().contains("idf=0") ? expName:companyName) +"最近都在忙些什么";
                        }


                        // 动态的一张图片：先取 il，再取 pl 第一项的 il，都没有就取头像
                        detailPic = null;
                        if(feedDetail.has("il")) {
                            JSONArray pictureList = feedDetail.getJSONArray("il");
                            if (pictureList != null && pictureList.length() > 0) {
                                detailPic = pictureList.getString(0);
                            }
                        }

                        if(TextUtils.isEmpty(detailPic)) {
                            // Reached when there is no usable top-level image. If content was
                            // taken from "content", pl is fetched now. A missing "pl" or "il"
                            // throws JSONException, which leaves detailPic empty.
                            if( newContent == null) {
                                JSONArray newContentlist = feedDetail.getJSONArray("pl");
                                newContent = newContentlist.getJSONObject(0);
                            }

                            JSONArray newPictures = newContent.getJSONArray("il");
                            if(newPictures!=null && newPictures.length() > 0) {
                                detailPic = newPictures.getString(0);
                            } else {
                                // Neither image list has an entry, so the profile image chosen by
                                // idf is used.
                                detailPic = (clWebView.getUrl().contains("idf=0") ? headImg:Img);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                Log.e("tag", "dbg data==detailPic:" + detailPic + "   detailContent:" + detailContent+"   detailTitle:"+detailTitle);


                shareContent = detailContent;
                titleMsg = detailTitle;
                shareImg = Config.getDefaultUrl(detailPic);
                // Unlike the time-axis share URL, this one carries no isFromWhichApp parameter.
                // The fid used is the one parsed in share.
                shareUrl = "http://web.app.example/mobile/wxMiddle.html?ownUri=" + uri + "&target=Dynamic&fid=" + fid + "&ida=" + idaa + "&idf=" + currIdf;
                Log.e("Tag", "shareUrl" + shareUrl);
                UMShare umShare = new UMShare(getActivity(), 1);
                umShare.setShareContent(shareContent, titleMsg, shareUrl,
                        umShare.makeUmImage(getActivity(), shareImg, "", "", "", 100));
                umShare.share();
            }

            @Override
            public void onFailure(int code, String description) {

            }
        }, false);


    }

    private void getNewSession() {
        // Fetches a session string. It is written to the current user only when non-empty.
        // requestExpertAuthInfo runs even if "s" could not be read, and goWeb then embeds whatever
        // session holds.
        HttpManager.getInstance().get(getActivity(), "https://web.app.example/exp/GetSession.do?v=1.0.0",
                new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.e("Tag", "dbg Session data received");
                        try {
                            session = json.getString("s");
                            if (!TextUtils.isEmpty(session)) {
                                AppContext.getCurrentUser().setSession(session);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // This call continues the chain. If this request fails, the chain stops
                        // and no page is loaded.
                        requestExpertAuthInfo();
                    }


                    @Override
                    public void onFailure(int errorCode, String desc) {

                    }
                }, true);
    }

    private void requestExpertAuthInfo() {
        // Loads the profile fields. optString gives "" for missing keys, so these fields become
        // empty strings, not null, and the URL built in goWeb still has every parameter.
        HttpManager.getInstance().getWithNoToast(getActivity(), "http://api.app.example/exp/ExpertInfo.do?v=version1.0.0&ei=",
                new IJSONCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.e("Tag", "yq  个人信息====" + json);
                        idaa = json.optString("ida");

                        companyName = json.optString("cn");
                        expName = json.optString("n");
                        headImg = json.optString("p");
                        Img = json.optString("cl");

                        // Loading waits for the profile data because the page URL and the share
                        // texts depend on idaa and the names.
                        goWeb();

                    }

                    @Override
                    public void onFailure(int errorCode, String desc) {

                    }
                });
    }

    private void goWeb() {

        // idf=0 selects the user's own time axis. That is the value share tests with "idf=0", and
        // the "&idf=...&isFrom=" order is what share parses.
        url = "https://web.app.example/mobile/#/TimeAxis?ownUri=" + uri + "&session=" + session + "&usrUri=" + uri + "&ida=" + idaa + "&idf=0&isFrom=app&isAndroid=true&isFromWhichApp=16";
        // The session value is masked before logging.
        Log.e("Tag", "dbg url-=======" + url.replace("session=" + session, "session=***"));
        oriUrl = url;
        clWebView.loadUrl(url);

    }


}

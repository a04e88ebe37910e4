/*
 * Shows one address-book contact's profile and lets the user act on it: send a message, add or
 * delete a friend, accept a request, invite by SMS, set a remark name, call, or open cards,
 * reviews and circle pages. initData picks a state in operation_num from the ContactInfo extra.
 * For registered "u" users in states 0, 1 and 4 it first loads details from the server in
 * getUsrInfo, which then calls initOperationBtn and feedData. initOperationBtn reads the local
 * buddy table on Constant.poolDB and posts back through mHandler to switch the page to the friend
 * view. onResume reloads the first review each time, and contactsOperation posts buddy changes to
 * the server and updates the local database and MainActivity.ADDRESS_BOOK_IDS_SET.
 */
package com.quataren.exp.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.config.ErrorCode;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.MyInputFilter;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.exp.R;
import com.quataren.exp.config.Constant;
import com.quataren.exp.content.PhonebookMgr;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.utils.HttpUtility;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.Utils;
import com.quataren.exp.widget.TipsDialog;
import com.quataren.gstonechat.data.ChatGroupInfo;
import com.quataren.gstonechat.data.MemberInfo;
import com.quataren.gstonechat.util.ChatMessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录联系人管理界面
 */
public class ContactsOperationActivity extends GStoneBaseActivity implements View.OnClickListener {
	/**
	 * Sent as the "fromWhere" extra when the circle page is opened from this screen.
	 */
	public static final int TO_GSTONECIRCLE_REQUEST = 5;
	private ContactsOperationActivity mActivity = this;
	/**
	 * State that drives the UI and the main button: 0 friend, 1 registered but not a friend, 2 not
	 * registered, 4 pending request to accept; -1 until initData derives it.
	 */
	private int operation_num;
	private LinearLayout llNotRegister;
	private LinearLayout llMore;
	private String phoneNumber;
	private TextView tvNotRegister;
	private TextView tvPhone1;
	private TextView tvPhone2;
	private RelativeLayout rlPhone2;
	private RelativeLayout rlSynopsis;
	private LinearLayout llCall;
	private TextView tvCall;
	private TextView ibOperation;
	private TextView ibDelete;
	private SimpleDraweeView mUserHeadIv;
	private TextView mNameTv, mOldNameTv;
	private TextView tvSignature;
	private TextView tvRegion;
	private TextView tvCard;
	private ContactInfo mContactInfo;
	private RelativeLayout mTopRl;
	// 现金券
	private TextView tvCashCoupon;

	private LinearLayout rl_comment, llGstoneCircleReviews;
	private TextView nameTv;
	private TextView timeTv;
	private TextView comment_contentTv;
	private SimpleDraweeView mCommentHeadIv;
	private TextView watchAllComment;
	private Button btn_comment;
	private TextView noComment, gotoComment;

	/**
	 * Phone-book entries read in initData; isShowPhoneBtn scans them to decide whether the call
	 * row is shown.
	 */
	private List<ContactInfo> contacts;
	/**
	 * Contact's usr_uri; its first character picks the branch: "u" for a personal user, "e" for
	 * the lawyer page.
	 */
	private String uri;
	// 从哪来的
	private int fromWhichPage;
	private String mName;
	/**
	 * Full user-info response kept from getUsrInfo; goMyCardForPersonalActivity opens the personal
	 * card only once this is non-null.
	 */
	private JSONObject jsonObject;
	/**
	 * mid holds the same value as uri; it keys the local buddy lookup and the check for the user's
	 * own profile.
	 */
	private String mRemarkName, mid;
	private TextView mRemarkOptionTv;
	private TipsDialog tip_dialog;
	private LocalDataManager mLocalDataManager;
	// 列表中的位置，添加成功后回传
	private int position;
	private int usrType = -1;
	/**
	 * True only when uri starts with "u"; the remark button is offered only for such users.
	 */
	private boolean isUser = false;
	private String TAG = ContactsOperationActivity.class.getSimpleName();
	
	private RelativeLayout mGStoneCircleRl;

	/**
	 * Set while a create-group request from sendMsg is in flight, so repeated taps send no second
	 * request.
	 */
	private boolean mIsSendMsg = false;
	private String mHeadPath;
	/**
	 * Receives results from the background database lookup and setMark's database write, so view
	 * changes run on the thread that created the activity. Message 0 hides the delete button;
	 * message 1 redraws the page as a friend.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ibDelete.setVisibility(View.GONE);
			}else if(msg.what == 1){
				// A buddy row exists locally, so the page is forced into the friend state whatever
				// state was derived earlier.
				operation_num = 0;
				if(isUser){
					mRemarkOptionTv.setVisibility(View.VISIBLE);
					mNameTv.setText(mContactInfo.getName());
					// Equal name and old name means no remark is set, so the nickname line is
					// hidden and the button offers to set one instead of change it.
					if(mContactInfo.getName().equals(mContactInfo.getOldName())){
						mOldNameTv.setVisibility(View.GONE);
						mRemarkOptionTv.setText("设置备注");
					}else{
						mOldNameTv.setText("昵称："+mContactInfo.getOldName());
						mOldNameTv.setVisibility(View.VISIBLE);
						mRemarkOptionTv.setText("更改备注");
					}
				}else{
					mRemarkOptionTv.setVisibility(View.GONE);
				}
				tvPhone2.setText(phoneNumber);
				rlPhone2.setVisibility(View.GONE);
				tvCard.setVisibility(View.VISIBLE);
				ibDelete.setVisibility(View.GONE);
				//显示右侧布局
				showRightView();
				ibOperation.setText(R.string.send_msg);
			}
		}
	};
	/**
	 * Becomes true after the first successful user-info response, so later failures do not cover
	 * loaded content with the error view.
	 */
	private boolean mIsFirstNetSuccess = false;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		// The same LocalDataManager instance is used by the server callbacks in contactsOperation.
		mLocalDataManager = LocalDataManager.getInstance(getApplicationContext());
		return View.inflate(this, R.layout.activity_contacts_operation, null);
	}

   @Override
   protected void onResume() {
      super.onResume();
      // Runs on every resume, so a review written on ReviewsPageActivity shows up when the user
      // returns.
      getCommentList();
   }

	@Override
	protected void initData() {
		// Row index in the caller's list, -1 if absent; contactsOperation returns it only when it
		// is above -1.
		position = getIntent().getIntExtra("position", -1);
		// 读取手机通讯录联系人
		contacts = new ArrayList<ContactInfo>();
		// Fills contacts synchronously from the device phone book before the state is worked out.
		PhonebookMgr.getPhonebookMobile(this, contacts);
      LogUtil.i(TAG, "size: " + contacts.size());
		// 要进行什么操作,需要在自己创建加好友请求的时候出入该参数
		operation_num = getIntent().getIntExtra("OperationNum", -1);
		// 从哪里过来
		fromWhichPage = getIntent().getIntExtra("fromWhere", -1);
		mContactInfo = (ContactInfo) getIntent().getSerializableExtra("ContactInfo");
		if (mContactInfo != null) {
			uri = mContactInfo.getUsr_uri();
			mid = mContactInfo.getUsr_uri();
			boolean isfriend = mContactInfo.isInFriendList();
			boolean registered = mContactInfo.isRegistered();
			// Only when the caller passed no state. Example: registered=true and isfriend=false
			// gives 1; registered=false gives 2 whatever isfriend is.
			if (operation_num == -1) {
				if (!registered) {
					operation_num = 2;
				} else if (registered && !isfriend) {
					operation_num = 1;
				} else if (registered && isfriend) {
					operation_num = 0;
				}
			}
			String currentUserUri = AppContext.getCurrentUser().getUri();
			// On the user's own profile both review-writing entries are hidden and the no-comment
			// text is shown.
			if (currentUserUri.equals(uri)) {
				gotoComment.setVisibility(View.GONE);
				btn_comment.setVisibility(View.GONE);
				noComment.setVisibility(View.VISIBLE);
			} else {
				gotoComment.setVisibility(View.VISIBLE);
				btn_comment.setVisibility(View.VISIBLE);
				noComment.setVisibility(View.GONE);
			}
			if (uri != null && uri.startsWith("u")) {
				isUser = true;
			} else {
				isUser = false;
			}
			phoneNumber = mContactInfo.getPhoneNumber();
			mName = mContactInfo.getName();
			// 若是个人用户，则去服务器请求详细信息
			if (operation_num == 1 || operation_num == 4 || operation_num == 0) {
				setTitle("用户信息");
				if ((uri != null && !"".equals(uri)) && uri.startsWith("u")) {
					llMore.setVisibility(View.VISIBLE);
					getUsrInfo(uri);
				} else {
					// The content view starts INVISIBLE in initView; this path reveals it because
					// no request will do so.
					setContentViewVisiable(View.VISIBLE);
					initOperationBtn();
					feedData();
				}
			} else {
				initOperationBtn();
				feedData();
			}

		}
	}

	@Override
	protected void initView() {
		setContentViewVisiable(View.INVISIBLE);
		setLeftDrawable(R.drawable.back);
		setRightTitle("删除");
		setRightTitleColor(getResources().getColor(R.color.gstone_tab_blue));
		hideRightView();
		mTopRl = (RelativeLayout) findViewById(R.id.contact_operation_top_rl);
		mUserHeadIv = (SimpleDraweeView) findViewById(R.id.contact_operation_civ);
		mNameTv = (TextView) findViewById(R.id.contact_operation_name_tv);
		mOldNameTv = (TextView) findViewById(R.id.contact_operation_old_name_tv);
		tvPhone1 = (TextView) findViewById(R.id.contact_operation_phone1_tv);
		tvNotRegister = (TextView) findViewById(R.id.contact_operation_not_register_render_tv);
		tvRegion = (TextView) findViewById(R.id.contact_operation_region_tv);
		tvSignature = (TextView) findViewById(R.id.contact_operation_signature);
		tvCard = (TextView) findViewById(R.id.contact_operation_card_tv);
		tvCall = (TextView) findViewById(R.id.contact_pass_verfication_phone_tv);
		tvPhone2 = (TextView) findViewById(R.id.contact_operation_phone2_tv);
		rlPhone2 = (RelativeLayout) findViewById(R.id.contact_operation_phone2_rl);
		llNotRegister = (LinearLayout) findViewById(R.id.contact_operation_not_register_ll);
		llMore = (LinearLayout) findViewById(R.id.contact_operation_more_ll);
		llCall = (LinearLayout) findViewById(R.id.contact_pass_verfication_phone_ll);
		llCall.setOnClickListener(this);
		rlSynopsis = (RelativeLayout) findViewById(R.id.rl_exp_synopsis);
		rlSynopsis.setOnClickListener(this);
		mRemarkOptionTv = (TextView) findViewById(R.id.contact_operation_remark_tv);
		ibOperation = (TextView) findViewById(R.id.contact_operation_imageButton);
		ibDelete = (TextView) findViewById(R.id.contact_operation_imageButton_delete);
		ibDelete.setOnClickListener(this);
		ibOperation.setOnClickListener(this);
		mRemarkOptionTv.setOnClickListener(this);
		tvCard.setOnClickListener(this);
		mUserHeadIv.setOnClickListener(this);
		tvCashCoupon = (TextView) findViewById(R.id.contact_operation_cash_coupon_tv);
		tvCashCoupon.setOnClickListener(this);

		mTopRl.setOnClickListener(this);
		// 点评 内容，如果没有点评显示邀请别人点评或者点评他人
		llGstoneCircleReviews = (LinearLayout) findViewById(R.id.ll_gstone_circle_reviews);
		rl_comment = (LinearLayout) findViewById(R.id.rl_comment);
		btn_comment = (Button) findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		mCommentHeadIv = (SimpleDraweeView) findViewById(R.id.head_iv);
		nameTv = (TextView) findViewById(R.id.name_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		comment_contentTv = (TextView) findViewById(R.id.tv_comment_content);
		watchAllComment = (TextView) findViewById(R.id.tv_watch_all_comment);
		watchAllComment.setOnClickListener(this);
		noComment = (TextView) findViewById(R.id.no_comment);
		gotoComment = (TextView) findViewById(R.id.tv_goto_comment);
		gotoComment.setOnClickListener(this);
		mGStoneCircleRl = (RelativeLayout) findViewById(R.id.activity_contacts_operation_gstone_circle_rl);
		mGStoneCircleRl.setOnClickListener(this);
	}

	/**
    * 获取评论
    */
	private void getCommentList() {
		// Reviews are looked up by the contact's uri appended as a query parameter.
		String url = Config.getEachotherReviewsUrl()+"&uri="+uri;
		try {
			HttpManager.getInstance().get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						JSONObject obj = json.getJSONObject("r");
						int count = obj.getJSONArray("rl").length();
						// With no reviews the summary block is hidden; the write-review button
						// stays for other users and is hidden on one's own profile.
						if (count <= 0) {
							rl_comment.setVisibility(View.GONE);
							String currentUserUri = AppContext.getCurrentUser().getUri() ;
							if(!currentUserUri.equals(uri)){
								btn_comment.setVisibility(View.VISIBLE);
							}else{
								btn_comment.setVisibility(View.GONE);
							}
						} else {
							rl_comment.setVisibility(View.VISIBLE);
							btn_comment.setVisibility(View.GONE);
							// Only the first entry of "rl" is shown; the total count goes into the
							// "see all" label, e.g. 3 entries give "(3份)".
							JSONObject jsonObj = (JSONObject) obj.getJSONArray("rl").get(0);
							long timestap = jsonObj.getLong("ts");
							jsonObj.getString("uri");
							String name = jsonObj.optString("nm");
							jsonObj.getInt("rid");
							String comment_content = jsonObj.getString("c");
							// The badge changes only when "sts" is present: 2 shows it, any other
							// value hides it; with no field it keeps its previous state.
							if(jsonObj.has("sts")){
								if(jsonObj.optInt("sts")==2){
									findViewById(R.id.add_certify_fl).setVisibility(View.VISIBLE);
								}else{
									findViewById(R.id.add_certify_fl).setVisibility(View.GONE);
								}
							}
							mCommentHeadIv.setImageURI(GstoneUtil.getHeadUri(jsonObj.optString("p")));
							nameTv.setText(name);
							// The "ts" long is passed to Util.getStandardDate as its decimal
							// string.
							String time = Util.getStandardDate(String.valueOf(timestap));
							timeTv.setText(time);
							comment_contentTv.setText(comment_content);
							watchAllComment.setText("查看所有点评(" + count + "份)");

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int code, String description) {
				}
			},true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求数据后，可能还需要根据条件更改页面
	 */
	private void feedData() {
		// State 2 is never loaded from the server, so this is where its content becomes visible;
		// other states only retitle users with a "u" uri.
		if (operation_num == 2) {
			setContentViewVisiable(View.VISIBLE);
			setTitle("个人资料");
		} else if (operation_num == 0) {
			if (isUser) {
				setTitle("用户信息");
			}
		} else {
			if (isUser) {
				setTitle("用户信息");
			}
		}
		usrType = mContactInfo.getType();
		
		// mHeadPath is only set by getUsrInfo, so contacts rendered without that request get
		// whatever GstoneUtil.getHeadUri returns for a null path.
		mUserHeadIv.setImageURI(GstoneUtil.getHeadUri(mHeadPath));
		
		if (-1 == usrType || "".equals(usrType)) {
			usrType = -1;
		}

		// Only type 0 writes the contact's name into the header here.
		switch (usrType) {
		case 0:
			mNameTv.setText(mContactInfo.getName());
			break;
		default:
			break;
		}

	}

	/**
	 * 初始化操作按钮
	 */
	private void initOperationBtn() {
		// Sets labels and visibility for the current state; state 2 swaps in the not-registered
		// block with phone and invite, and other values leave the views as laid out.
		switch (operation_num) {
		case 0:
			//个人用户才显示备注按钮
			if(isUser){
				mRemarkOptionTv.setVisibility(View.VISIBLE);
			}else{
				mRemarkOptionTv.setVisibility(View.GONE);
			}
			tvPhone2.setText(phoneNumber);
			rlPhone2.setVisibility(View.GONE);
			tvCard.setVisibility(View.VISIBLE);
			ibDelete.setVisibility(View.GONE);
			//显示右侧布局
			showRightView();
			ibOperation.setText(R.string.send_msg);
			break;
		case 1:
			tvPhone2.setText(phoneNumber);
			ibOperation.setText(R.string.add_to_contacts);
			mRemarkOptionTv.setVisibility(View.GONE);
			ibDelete.setVisibility(View.GONE);
			break;
		case 2:
			tvNotRegister.setText(mName + "还没有下载注册绿石开门");
			tvPhone1.setText(phoneNumber);
			llMore.setVisibility(View.GONE);
			llNotRegister.setVisibility(View.VISIBLE);
			mRemarkOptionTv.setVisibility(View.GONE);
			tvPhone1.setVisibility(View.VISIBLE);
			ibOperation.setText(R.string.send_invite);
			ibDelete.setVisibility(View.INVISIBLE);
			llGstoneCircleReviews.setVisibility(View.GONE);
			break;
		case 4:
			tvPhone2.setText(phoneNumber);
			ibOperation.setText(R.string.pass_invite);
			mRemarkOptionTv.setVisibility(View.GONE);
			ibDelete.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Looks the contact up in the local buddy table off the main thread, using mid and the
		// current user's uid; mHandler applies the result on the main thread.
		Constant.poolDB.execute(new Runnable() {
			
			@Override
			public void run() {
				ContactInfo contactInfo = LocalDataManager.getInstance(ContactsOperationActivity.this)
						.queryContactBuddyByUri(AppContext.getCurrentUser().getUid(),
								mid);
				// Not a local buddy: hide delete. Found: copy its stored name and old name into
				// mContactInfo so message 1 can show the remark and nickname.
				if(contactInfo == null){
					mHandler.sendEmptyMessage(0);
				}else{
					mContactInfo.setName(contactInfo.getName());
					mContactInfo.setOldName(contactInfo.getOldName());
					mHandler.sendEmptyMessage(1);
					LogUtil.i(TAG, "name:"+contactInfo.getName()+"| oldname:"+contactInfo.getOldName());
				}
			}
		});
		
		// On the user's own profile all friend actions are hidden; this runs after the switch so
		// it wins over any state.
		if (mid != null && !"".equals(mid)) {
			if (mid.equals(AppContext.getCurrentUser().getUri())) {
				ibOperation.setVisibility(View.GONE);
				ibDelete.setVisibility(View.GONE);
				hideRightView();
			}
		}
	}

	/**
	 * 根据是否为手机通讯录联系人显示电话按钮
	 */
	private void isShowPhoneBtn() {
		// Exact string match between each phone-book number and phoneNumber; the first match sets
		// is_phone_contact and stops the loop.
		for (ContactInfo ci : contacts) {
			if (ci.getPhoneNumber().equals(phoneNumber)) {
				is_phone_contact = true;
				break;
			}
		}
		if (!is_phone_contact) {
			llCall.setVisibility(View.GONE);
		} else {
			llCall.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set by isShowPhoneBtn; it starts false and that method never sets it back to false.
	 */
	boolean is_phone_contact = false;

	@Override
	protected void onReloadClick() {
		initData();
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	protected void onRightClick() {
		String str = "确定删除该好友?";
		tip_dialog = new TipsDialog(this, R.style.PayStyleDialog, str, true, itemsOnClick);
		tip_dialog.show();
	}

	/**
	 * Shared by the delete confirmation opened from the title bar and from the delete button.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_tip_cancle:
				tip_dialog.dismiss();
				break;
			case R.id.btn_tip_ok:
				tip_dialog.dismiss();
				// Operation 2 asks the server to remove the friend; on success contactsOperation
				// clears local data and finishes.
				contactsOperation(2, uri, "");
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The header, avatar, summary row and card label all go to the same card page.
		switch (v.getId()) {
		case R.id.contact_pass_verfication_phone_ll:
			gotoCallPhtone();
			break;
		case R.id.contact_operation_top_rl:
			goMyCardForPersonalActivity();
			break;
		case R.id.contact_operation_civ:
			goMyCardForPersonalActivity();
			break;
		case R.id.contact_operation_remark_tv:
			// 更改备注或修改昵称
			// 点击弹出输入框
			showRemarkDialog();
			break;
		case R.id.rl_exp_synopsis:
			// 跳转他的云端名片
			goMyCardForPersonalActivity();
			break;
		case R.id.contact_operation_card_tv:
			goMyCardForPersonalActivity();
			break;
		case R.id.activity_contacts_operation_gstone_circle_rl:
			// 圈子
			Intent circleIntent = new Intent(this,MyGreenStoneCircleActivity.class);
			circleIntent.putExtra("fromWhere", TO_GSTONECIRCLE_REQUEST);
			circleIntent.putExtra("uri", uri);
			circleIntent.putExtra("name", mName);
			circleIntent.putExtra("head_path", mHeadPath);
			startActivity(circleIntent);
			break;
		case R.id.tv_goto_comment:
		case R.id.btn_comment:
			Intent it = new Intent(this, ReviewsPageActivity.class);
			it.putExtra("name", mName);
			it.putExtra("uri", uri);
			startActivity(it);
			break;
		case R.id.tv_watch_all_comment:
			Intent intent = new Intent(this, ReviewsListActivity.class);
			intent.putExtra("name", mName);
			intent.putExtra("uri", uri);
			startActivity(intent);
			break;
		case R.id.contact_operation_cash_coupon_tv://现金券
			getoCheckPreferentialCardActivity();
			break;
		case R.id.contact_operation_imageButton:
			// The main button's action follows operation_num: SMS invite (2), open chat (0), add
			// friend (1) or accept request (4).
			if (operation_num == 2) {// 未注册
				// 发送消息
				inviteBySMS(phoneNumber, mName);
			}else if(operation_num == 0){
				//去聊天页面
				HttpUtility.getGroupDataAndChat(this, AppContext.getCurrentUser().getUri(), mContactInfo.getUsr_uri(), null, mContactInfo);
			} else if (operation_num == 1) {
				// 加为好友
				if(uri.equals(AppContext.getCurrentUser().getUri())){
		        	   ToastUtils.makeText(getApplicationContext(), "抱歉，你不能添加自己为好友", 0);
		        }else{
		        	showAddFriendDialog();
		        }
			} else if (operation_num == 4) {
				// 通过邀请
				contactsOperation(4, uri, "");
			}
			break;
		case R.id.actionbar_custom_right_tv:
		case R.id.contact_operation_imageButton_delete:
			String str = "确定删除该好友?";
			tip_dialog = new TipsDialog(this, R.style.PayStyleDialog, str, true, itemsOnClick);
			tip_dialog.show();
			break;
		default:
			break;
		}
	}

	private void getoCheckPreferentialCardActivity() {
		Intent intent = new Intent(this,ChcekPreferentialCardActivity.class);
		intent.putExtra("uri", uri);
		intent.putExtra("name", mName);
		startActivity(intent);
	}

	/**
	 * 拨打电话
	 */
	private void gotoCallPhtone(){
		// Calls only when SysUtils.getSIMStateCheck passes; ACTION_CALL dials at once and needs
		// the CALL_PHONE permission.
		if(SysUtils.getSIMStateCheck(this)){
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber));
			startActivity(intent);
		}
	}
	
	/**
	 * 跳转到律师或个人名片页面
	 */
	private void goMyCardForPersonalActivity() {
		// Example: uri "e42" opens LawyerActivity with id 42, so everything after the prefix must
		// parse as an int. A "u" uri opens the personal card only after getUsrInfo stored
		// jsonObject.
		if (uri != null) {
			if (uri.startsWith("e")) {
				Intent intent = new Intent(this, LawyerActivity.class);
				intent.putExtra("id", Integer.valueOf(uri.substring(1)));
				startActivity(intent);
			} else if(uri.startsWith("u")&&jsonObject!=null){
				Intent intent = new Intent(this, MyCardForPersonalActivity.class);
				intent.putExtra("jsonString", jsonObject.toString());
				intent.putExtra("uri", uri);
				intent.putExtra("head_path",mHeadPath);
				startActivity(intent);
			}
		}
	}

	/**
	 * 跳转到发送消息
	 */
	private void inviteBySMS(String phoneNum,String name) {
		// The "smsto:" scheme opens an SMS app addressed to the number; the text goes in through
		// the "sms_body" extra.
		Uri uri = Uri.parse("smsto:" + phoneNum);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The invite text starts with the contact's display name.
		String content = name+"您好！这是我的云端工作室，在手机端就能有私人律师，查阅法律文件、转网页版也方便，你也来试试吧。下载地址：http://app.example/exp/Matrix.do?v=1.0.0&su=e423";
		intent.putExtra("sms_body", content);
		startActivity(intent);
	}

	private void showAddFriendDialog() {
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
		// Reuses the dialog_del_doc layout; its EditText holds the note sent with the friend
		// request.
		final View view = View.inflate(this, R.layout.dialog_del_doc, null);
		final TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
		final EditText ReMark = (EditText)view.findViewById(R.id.et_reMarkName); 
		ReMark.setVisibility(View.VISIBLE);
		textView.setText("需要发送验证申请，等待通过");
		ReMark.setHint("请求添加你为好友");
		builder.setView(view);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() { // 点击确认的事件
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						String reMarkName = ReMark.getText().toString();
						// Whatever the user typed, empty included, becomes the "m" field of
						// operation 1.
						contactsOperation(1, uri, reMarkName);
					}
				}).setNegativeButton("取消", null);

		final android.app.AlertDialog alertDialog = builder.create();
		// Window flags are changed before show so the EditText can take focus and open the
		// keyboard.
		showInputDialog(alertDialog);
		alertDialog.show();

		// AlertDialog creates its buttons during show(), so they are styled only after that call.
		Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		btpositiv.setTextColor(0xFF43B0E2);
		btpositiv.setTextSize(16);

		Button btnegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		btnegative.setTextColor(0xFF43B0E2);
		btnegative.setTextSize(16);
	}
	
	 private void showRemarkDialog() {
			final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			final View view = View.inflate(this, R.layout.dialog_del_doc, null);
			final TextView textView = (TextView) view.findViewById(R.id.dialog_del_doc);
			final EditText remarkEt = (EditText)view.findViewById(R.id.et_reMarkName); 
			remarkEt.setFilters(new InputFilter[] { new MyInputFilter(30,this) });
			remarkEt.setVisibility(View.VISIBLE);
			// Prefills the current display name and puts the caret at its end.
			remarkEt.setText(mContactInfo.getName());
			remarkEt.setSelection(mContactInfo.getName().length());
			textView.setText("备注名");
			builder.setView(view);
			builder.setPositiveButton("确定", null).setNegativeButton("取消", null);

			final android.app.AlertDialog alertDialog = builder.create();
			showInputDialog(alertDialog);
			alertDialog.show();

			Button btpositiv = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			// Replacing the positive button's listener after show() stops the dialog from closing
			// by itself, so the handler dismisses it.
			btpositiv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					String reMarkName = remarkEt.getText().toString();
					if(TextUtils.isEmpty(reMarkName)){
						mRemarkName = mContactInfo.getOldName();
					}
					alertDialog.dismiss();
					// The raw text is passed on; setMark treats empty text as restoring the
					// nickname.
					setMark(reMarkName);
				}
				
			});
			btpositiv.setTextColor(0xFF43B0E2);
			btpositiv.setTextSize(16);

			Button btnegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			btnegative.setTextColor(0xFF43B0E2);
			btnegative.setTextSize(16);
		}

	private void showInputDialog(Dialog ad) {
		// AlertDialog windows block the input method by default; clearing these flags and asking
		// for a visible soft input opens the keyboard with the dialog.
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * 设置备注名
	 * 
	 * @param name 备注名，为空时恢复为昵称
	 */
	private void setMark(String name) {
		String url = com.quataren.common.config.Config.getBuddySetUrl();
		try {
			JSONObject params = new JSONObject();
			// "u" is the contact uri and "n" the new remark; an empty "n" is sent as is.
			params.put("u", uri);
			params.put("n", name);
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {

				@Override
				public void onFailure(int code, String description) {
				}

				@Override
				public void onSuccess(JSONObject json) {
					// Empty input falls back to old name in memory, e.g. remark "" with nickname
					// "Lee" displays "Lee".
					if(TextUtils.isEmpty(name)){
						mContactInfo.setName(mContactInfo.getOldName());
					}else{
						mContactInfo.setName(name);
					}
					// Writes the new name and its sort letter to the buddy row on the pool thread,
					// then message 1 redraws the name, nickname line and remark label.
					Constant.poolDB.execute(new Runnable() {

						@Override
						public void run() {
							ContentValues values = new ContentValues();
							values.put("name", mContactInfo.getName());
							values.put("sort_Letter", Utils.getSortLetter(mContactInfo.getName()));
							LocalDataManager.getInstance(ContactsOperationActivity.this).upadeContactBuddyByUri(
									AppContext.getCurrentUser().getUid(), uri, values);
							mHandler.sendEmptyMessage(1);
						}
					});
				}
			},true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更改数据库中的用户名,昵称
	 * 
	 * @param uri
	 * @param remarkName
	 * @param name
	 */
	private void updateBuddyInfoInDB(final String uri, final String remarkName, final String name) {
		// Stores the remark as name and the server name as old_name, marking the row with relation
		// 1 and type 0 for the current uid.
		ContentValues contentValues = new ContentValues();
		contentValues.put("current_uid", AppContext.getCurrentUser().getUid());
		contentValues.put("name", remarkName);
		contentValues.put("old_name", name);
		contentValues.put("head_path", mHeadPath);
		contentValues.put("relation",1);
		contentValues.put("type", 0);
		// Values are built on the caller's thread and only the database update runs on
		// Constant.poolDB.
		Constant.poolDB.execute(new Runnable() {

			@Override
			public void run() {
				LocalDataManager.getInstance(ContactsOperationActivity.this).upadeContactBuddyByUri(AppContext.getCurrentUser().getUid(), uri, contentValues);
			}
		});
	}

	/**
	 * 获取用户详细信息
	 * 
	 * @param uri
	 */
	private void getUsrInfo(String uri) {
		// Drops the one-letter prefix to get the user id, e.g. "u123" becomes "123".
		String usr_id = uri.substring(1);
		String url = "https://app.example/exp/UserInfo.do?v=1.0.0&uid="+usr_id;
		try {
			HttpManager.getInstance().get(this, url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					mIsFirstNetSuccess = true;
					setLoadEmptyViewVisiable(View.GONE);
					// A response without "ut" is treated as a missing user: only a toast, and the
					// state-driven UI is not built.
					if (json.has("ut")) {
						jsonObject = json;
						tvCard.setVisibility(View.VISIBLE);
						tvRegion.setText(json.optString("a"));
						tvSignature.setText(json.optString("s"));
						// Nickname "nn" is preferred for the call row and falls back to "n" when
						// empty.
						String name = json.optString("nn");
						if(TextUtils.isEmpty(name)){
							name = json.optString("n");
						}
						// The intent's phone number wins; otherwise "mb" is used, then "t".
						if(TextUtils.isEmpty(phoneNumber)){
							phoneNumber = json.optString("mb");
							if(TextUtils.isEmpty(phoneNumber)){
								phoneNumber = json.optString("t");
							}
						}
						// The call row is offered only for other users who have a number.
						if(!TextUtils.isEmpty(phoneNumber)&&!uri.equals(AppContext.getCurrentUser().getUri())){
							isShowPhoneBtn();
							llCall.setVisibility(View.VISIBLE);
							tvCall.setText(name+" "+phoneNumber);
						}
						// mRemarkName comes from "nn", falls back to mName from "n"; these become
						// the stored remark and nickname.
						if(json.has("nn")){
							mRemarkName = json.optString("nn");
						}
						if(json.has("n")){
							mName = json.optString("n");
						}
						if(TextUtils.isEmpty(mRemarkName)){
							mRemarkName = mName;
						}
						mHeadPath = json.optString("p");
						mNameTv.setText(mName);
						// Writes the fetched names and head path to the local buddy row before
						// rebuilding the UI from the updated mContactInfo.
						updateBuddyInfoInDB(uri,mRemarkName,mName);
						mContactInfo.setHeadPath(mHeadPath);
						mContactInfo.setName(mName);
						mContactInfo.setType(0);
						mContactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
						// For server-backed users the state UI is built here, after the response,
						// so it already has mHeadPath and the names.
						initOperationBtn();
						feedData();
					} else {
						ToastUtils.makeText(ContactsOperationActivity.this, "该用户不存在", 0);
					}
				}

				@Override
				public void onFailure(int code, String description) {
					// Before any success a failure shows the network error view; the title-bar
					// action is hidden when ErrorCode knows the code.
					if (!mIsFirstNetSuccess) {
						setLoadEmptyViewVisiable(View.VISIBLE);
						setLoadEmptyNetErr();
						if (!TextUtils.isEmpty(ErrorCode.getErrorCodeDescription(code))) {
							getRightView().setVisibility(View.INVISIBLE);
						}
					}
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a buddy operation with "o" as the code (1 add, 2 delete, 4 accept), "u" the target uri
	 * and "m" an optional message.
	 */
	private void contactsOperation(final int operation, final String uri, final String msg) {
		String url = com.quataren.common.config.Config.getBuddyUrl();
		try {
			JSONObject params = new JSONObject();
			params.put("o", operation);
			params.put("u", uri);
			params.put("m", msg);
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {

				@Override
				public void onFailure(int code, String description) {
					// Code 1032 on an add is handled as request sent: the contact is marked with
					// trade type 1000 and a local pending notice is written.
					if (code == 1032 && operation == 1) {
						ToastUtils.makeText(getApplicationContext(), "请求已发送", 0);
						mContactInfo.setTradeType(1000);
						int currentUsrID = AppContext.getCurrentUser().getUid();
						mContactInfo.setCurrentUsrUid(currentUsrID);
						// A read "等待验证" text message carries the notice attributes; older 1000,
						// 1001 and 1002 notices for this uri are deleted first, leaving only the
						// new one.
						EMMessage makeTextMessage = ChatMessageUtils.makeTextMessage("等待验证");
						String msgId = UUID.randomUUID().toString();
						makeTextMessage.setAttribute("mi", msgId);
						makeTextMessage.setAttribute("nt", 1000);
						makeTextMessage.setAttribute("u", uri);
						makeTextMessage.setAttribute("p", mContactInfo.getHeadPath());
						makeTextMessage.setAttribute("nm", mContactInfo.getName());
						makeTextMessage.setUnread(false);
						mLocalDataManager.deleteNoticeMessage(1000, uri);
						mLocalDataManager.deleteNoticeMessage(1001, uri);
						mLocalDataManager.deleteNoticeMessage(1002, uri);
						mLocalDataManager.insertChatMessage(makeTextMessage);
						
					}
					// Code 1012 means already friends, so the contact is saved locally without any
					// state change.
					if (code == 1012) {
						mLocalDataManager.insertContactBuddy(mContactInfo);
						ToastUtils.makeText(getApplicationContext(), "已经是好友", 0);
					}
				}

				@Override
				public void onSuccess(JSONObject json) {
					// Success on add marks the contact as a friend with relation 1, saves it and
					// adds its uri to the shared address-book id set.
					if (operation == 1) {
						ToastUtils.makeText(getApplicationContext(), "添加成功", 0);
						mContactInfo.setTradeType(1001);
						mContactInfo.setInFriendList(true);
						mContactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
						mContactInfo.setRelation(1);
						mLocalDataManager.insertContactBuddy(mContactInfo);
						MainActivity.ADDRESS_BOOK_IDS_SET.add(uri);
						// Returns RESULT_OK (-1) with the list position only when the caller gave
						// one.
						if (position > -1) {
							Intent intent = new Intent();
							intent.putExtra("position", position);
							setResult(-1, intent);
						}
					} else if (operation == 2) {
						// Delete removes the friend's notices and buddy row and its uri from the
						// shared set.
						mLocalDataManager.deleteFriendNoticeMessageByNoticeUri(uri);
						mLocalDataManager.deleteContactBuddyByUri(uri);
						MainActivity.ADDRESS_BOOK_IDS_SET.remove(uri);
						// 删除好友,群成员报告发生改变
						ChildGroupMembersActivity.IS_CHANGE_GROUP_MEMEBER = 1;
						AppConfig.setAppSettingBoolean(mActivity, "update_buddy_group", true);
						ToastUtils.makeText(getApplicationContext(), "已删除", 0);
						// The result intent carries the deleted uri.
						Intent intent = new Intent(ContactsOperationActivity.this, AddressBookActivity.class);
						intent.putExtra("uri", uri);
						setResult(-1, intent);
					} else if (operation == 4) {// 同意加好友
						// Accepting saves the contact as a friend, drops its pending notices other
						// than the friend application, and retypes its notice from 9 to 10.
						mContactInfo.setRelation(1);
						mContactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
						mLocalDataManager.insertContactBuddy(mContactInfo);
						mLocalDataManager.deleteFriendNoticeMessageByNoticeUriNoFriendApply(uri);
						mLocalDataManager.updateNoticeMessageNoticeType(9, uri, 10);
						MainActivity.ADDRESS_BOOK_IDS_SET.add(uri);
					}
					// Every successful operation closes the screen, including codes not matched
					// above.
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发起对话
	 * 
	 * @param hostUri
	 *            本人Uri
	 * @param hisUri
	 *            被邀请人Uri
	 */
	private void sendMsg(String hostUri, String hisUri) {
		// Chatting with oneself is refused before any request.
		if (hostUri.equals(hisUri)) {
			ToastUtils.makeText(getApplicationContext(), "抱歉，您不能与自己对话！", 0);
		} else if (!mIsSendMsg) {
			mIsSendMsg = true;
			String url = "https://app.example/exp/CreateGroup.do?v=1.0.0";
			try {
				JSONObject params = new JSONObject();
				ArrayList<String> uriList = new ArrayList<String>();
				uriList.add(hostUri);
				uriList.add(hisUri);
				JSONArray jsonArray = new JSONArray(uriList);
				params.put("ml", jsonArray);
				// The request lists both member uris in "ml" and sends type 99.
				params.put("t", Integer.valueOf(99));
				HttpManager.getInstance().post(this, url, params, new IJSONCallback() {

					@Override
					public void onFailure(int code, String description) {
						mIsSendMsg = false;
					}

					@Override
					public void onSuccess(JSONObject json) {
						mIsSendMsg = false;
						// The group id "gi" is read as a long; optLong gives 0 if it is missing.
						Long groupId = json.optLong("gi");
						ChatGroupInfo chatGroup = new ChatGroupInfo();
						chatGroup.setGroupId(String.valueOf(groupId));
						chatGroup.setGroupType(1);
						chatGroup.setOwnerId(AppContext.getCurrentUser().getUri());
						chatGroup.setGroupName(mName);

						// The contact and the current user are stored as the group's two members
						// before the chat page opens with the contact's name as title.
						ArrayList<MemberInfo> memberList = new ArrayList<MemberInfo>();
						MemberInfo userMember = new MemberInfo();
						userMember.setHeadPath(mHeadPath);
						userMember.setMid(uri);
						userMember.setName(mName);
						userMember.setType(1);
						MemberInfo currentMember = new MemberInfo();
						AppUser currentUser = AppContext.getCurrentUser();
						currentMember.setHeadPath(currentUser.getAvatarPath());
						currentMember.setMid(currentUser.getUri());
						currentMember.setName(currentUser.getName());
						currentMember.setType(currentUser.getUserType());
						currentMember.setCertifiStatus(currentUser.getAuthStatus());
						memberList.add(userMember);
						memberList.add(currentMember);
						chatGroup.setAllMembers(memberList);
						chatGroup.convertMemberListToMembersJson();

						mLocalDataManager.insertChatGroup(chatGroup);
						IntentUtils.goGroupChatActivity(ContactsOperationActivity.this, String.valueOf(groupId), mName, null);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}

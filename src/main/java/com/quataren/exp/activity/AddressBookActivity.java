/*
 * Shows the signed-in user's contact-book friends as a pinyin-sorted list with a letter side bar,
 * under a header that summarizes unread friend-request notices. On each resume it registers chat
 * broadcast receivers, rebuilds the notice header from the local store and reloads contacts from
 * the local database. A pull-to-refresh fetches the list from the server, rewrites the cache on a
 * background pool and reloads it through getLocalData. The inner adapter and the activity each map
 * positions to sections by the first character of a contact's sort letters, and the side bar jumps
 * through the adapter's lookup. Header taps open the search, new-friend or contact screens, and
 * onActivityResult handles returns from the contact-operation and QR-scan screens.
 */
package com.quataren.exp.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.config.AppConfig;
import com.quataren.common.context.AppContext;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.adapter.HorizontalScrollCirViewAdapter;
import com.quataren.exp.config.Constant;
import com.quataren.exp.data.ActionItem;
import com.quataren.exp.data.ContactInfo;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.helper.ScanCodeHelper;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.hx.HXNotifierManager;
import com.quataren.exp.utils.CharacterParser;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.exp.utils.PinyinComparatorForAddressBook;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.MyHorizontalScrollCirView;
import com.quataren.exp.widget.SideBar;
import com.quataren.exp.widget.TitlePopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明: 通讯录
 */
@SuppressLint({ "DefaultLocale", "UseSparseArrays", "InflateParams", "CutPasteId" })
public class AddressBookActivity extends Activity implements SectionIndexer, View.OnClickListener,
		MyHorizontalScrollCirView.OnItemClickListener, XListView.IXListViewListener {

	// Request code passed to startActivityForResult when opening a contact's operation screen;
	// onActivityResult matches on it to delete that contact's messages.
	private static final int CONTACTSOPERATIONCODE = 1; // 通讯录操作的Code

	// Reference to the outer activity, used inside receivers and callbacks where this would mean
	// the inner object.
	private AddressBookActivity mActivity = this;
	private Context context;

	private ActionBar bar;
	// 跳转到LawyerDetail
	private boolean needGotoLawyerActivity = false;
	private String uriForGotoLawyerActivity;
	// 弹出框
	private TitlePopup mTitlePopup;
	// 数据
	private List<ContactInfo> sourceDataList = new ArrayList<ContactInfo>(); // 总数据源
	private List<ContactInfo> acceptBuddys; // 非通讯录好友请求
	// Rebuilt on every refreshAlertMessage call and shared with the horizontal avatar adapter
	// built in creatViewForUnRead.
	private List<ContactInfo> buddyNotifies; // 通讯录好友请求
	// 控件
	private XListView mSortLv;
	private LinearLayout mClearEditText;
	// Holds the same list object as sourceDataList until getLocalData replaces the field and hands
	// the new list over through updateListView.
	private SortGroupMemberAdapter adapter;

	private TextView dialog; // 显示分类的TextView
	private SideBar sideBar;
	// PinyinComparator 定义二级好友列表排序
	@SuppressWarnings("rawtypes")
	private PinyinComparatorForAddressBook pinyinComparator;

	// Inflated without a parent and added as a list header, so its position offsets every contact
	// row in item clicks.
	private View headView;// 新的朋友的headview
	private TextView mTvClear; // 搜索
	private TextView tvNewFriend; // 新的朋友
	private FrameLayout mNewFriendCertifyRl;// 新的朋友认证控件
	private TextView tvOneFriendName; // 只 有一个新的朋友的名字
	private TextView tvOneFriendMessage; // 新的朋友的message
	private TextView tvNewFriendNum; // 新的朋友的数目
	private SimpleDraweeView mCirImageView; // 只有一个新的朋友的头像
	private View oneNewFriend; // 一个新的朋友
	private LinearLayout mLLNewFired; // 新的朋友
	private LinearLayout mLLOneFriend; // 新的朋友
	private HorizontalScrollCirViewAdapter cirViewAdapter; // 横向滑动view的适配器
	private MyHorizontalScrollCirView mScrollView; // horizontalScrollView

	private CharacterParser characterParser;
	private LocalDataManager localDataManager;

	private OfflineMessageBroadcastReceiver offlineReceiver;
	private NewMessageBroadcastReceiver receiver;
	private String TAG = "AddressBookActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friends2);
		context = this;
		localDataManager = LocalDataManager.getInstance(getApplicationContext());
		// initViews must run first because refreshAlertMessage and getLocalData write to the
		// header views and adapter it creates; initActionBar assigns bar, which onResume
		// dereferences.
		initViews(); // 初始化
		initActionBar();
	}

	// Registers the new-message and offline-message receivers, but only while the chat library
	// reports a login.
	private void registerMsgReceiver() {
		try {
			if (GStoneChatLib.getIsLogined()) {
				// Unregistering first keeps a second call from leaving a duplicate receiver
				// registered.
				unregisterMsgReceiver();
				receiver = new NewMessageBroadcastReceiver();
				IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
						.getNewMessageBroadcastAction());
				// Priority 9 places this receiver ahead of lower-priority listeners of the ordered
				// broadcast, and both receivers call abortBroadcast, so those listeners do not get
				// the broadcast while this screen is registered.
				intentFilter.setPriority(9);
				registerReceiver(receiver, intentFilter);
				offlineReceiver = new OfflineMessageBroadcastReceiver();
				intentFilter = new IntentFilter(EMChatManager.getInstance().getOfflineMessageBroadcastAction());
				registerReceiver(offlineReceiver, intentFilter);
			}
		} catch (Exception e) {
			// Any exception from the chat manager is printed and ignored, and the activity
			// continues without live notice updates.
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registerMsgReceiver in onResume, so incoming notices refresh the header only
		// while this screen is in the foreground.
		unregisterMsgReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The search clicks hide the action bar before opening the search screen; showing it here
		// restores it on return.
		if (!bar.isShowing())
			bar.show();
		registerMsgReceiver();
		// Both calls depend on a logged-in user: getLocalData reads
		// AppContext.getCurrentUser().getUid().
		if (AppContext.isLogined()) {
			refreshAlertMessage();
			getLocalData();
		}
	}

	/**
	 * 刷新消息提醒
	 */
	private void refreshAlertMessage() {
		// A new list on each call, so repeated refreshes from broadcasts do not pile up entries.
		buddyNotifies = new ArrayList<ContactInfo>();
		localDataManager.queryNoticeMessageByNoticeType(9); // 查询单聊非未读朋友请求
		List<EMMessage> friendMessage = new ArrayList<EMMessage>();
		// Entries are appended in query order, types 10, 9, 16, 1000, 1002, 1003. This order
		// decides which notice buddyNotifies.get(0) returns when exactly one exists.
		friendMessage.addAll(localDataManager.queryUnreadFriendNoticeMessageByNoticeType(10)); // 查询单聊非未读朋友请求
		friendMessage.addAll(localDataManager.queryUnreadFriendNoticeMessageByNoticeType(9)); // 查询单聊非未读朋友请求
		friendMessage.addAll(localDataManager.queryUnreadFriendNoticeMessageByNoticeType(16)); // 查询通讯录未读朋友请求
		friendMessage.addAll(localDataManager.queryUnreadFriendNoticeMessageByNoticeType(1000)); // 查询通讯录未读朋友请求
		friendMessage.addAll(localDataManager.queryUnreadFriendNoticeMessageByNoticeType(1002)); // 查询通讯录未读朋友请求
		friendMessage.addAll(localDataManager.queryUnreadFriendNoticeMessageByNoticeType(1003)); // 查询通讯录未读朋友请求

		// 将查询到的请求标记为已读
		localDataManager.updateNoticeMessageRead(10);
		// These are marked read only after all six queries have run, so this pass has already
		// collected every notice it changes.
		localDataManager.updateNoticeMessageRead(9);
		localDataManager.updateNoticeMessageRead(16);
		localDataManager.updateNoticeMessageRead(1000);
		localDataManager.updateNoticeMessageRead(1002);
		localDataManager.updateNoticeMessageRead(1003);
		ContactInfo contactInfo;
		for (EMMessage item : friendMessage) {
			// The notice type comes from the message's "nt" attribute and is 0 when the attribute
			// is missing.
			int noticeType = item.getIntAttribute("nt", 0);
			contactInfo = new ContactInfo();
			contactInfo.initDataForBuddyNotifies(item, noticeType);
			buddyNotifies.add(contactInfo);
		}
		// 刷新头部-新的朋友未读信息提醒
		int unreadNotifyCount = buddyNotifies.size();
		// Three header layouts: 150 notices show the badge "99+", exactly 1 shows the
		// single-friend row with avatar and message, and 5 show "5" with the scrolling avatar
		// strip.
		if (unreadNotifyCount > 0) {
			tvNewFriend.setVisibility(View.GONE);
			mLLNewFired.setVisibility(View.VISIBLE);
			tvNewFriendNum.setVisibility(View.VISIBLE);
			if (unreadNotifyCount > 99) { // 未读数大于99,用"99+"表示
				creatViewForUnRead("99+"); // 新的朋友的提示红点显示"99+"
			} else {
				if (unreadNotifyCount == 1) { // 仅有一个新的朋友
					oneNewFriend.setVisibility(View.VISIBLE);
					mScrollView.setVisibility(View.GONE);
					ContactInfo oneFriendMessage = buddyNotifies.get(0);
					// The badge is hidden first and shown again only for status 2, so it does not
					// carry over from an earlier refresh.
					this.mNewFriendCertifyRl.setVisibility(View.GONE);
					if (oneFriendMessage.getCertifiStatus() == 2) {
						this.mNewFriendCertifyRl.setVisibility(View.VISIBLE);
					}
					mCirImageView.setImageURI(GstoneUtil.getHeadUri(oneFriendMessage.getHeadPath()));
					tvOneFriendName.setText(oneFriendMessage.getName());
					// 如果请求为同意了对方的好友请求,显示的信息要进行特殊处理
					if (oneFriendMessage.getTradeType() == 10 || oneFriendMessage.getTradeType() == 16) {
						tvOneFriendMessage.setText("同意了您的好友请求");
					} else {
						tvOneFriendMessage.setText(oneFriendMessage.getMessage());
					}
				} else {
					creatViewForUnRead(String.valueOf(unreadNotifyCount));
				}
			}
		} else { // 没有未读信息,render original view
			// With no unread notices only the plain new-friends label stays visible.
			tvNewFriend.setVisibility(View.VISIBLE);
			mLLNewFired.setVisibility(View.GONE);
			tvNewFriendNum.setVisibility(View.GONE);
		}
	}

	/**
	 * 查询到多于一个新的朋友,默认显示多个头像头像的样式
	 * 
	 * @param unreadNotifyCount
	 *            未读信息数
	 */
	private void creatViewForUnRead(String unreadNotifyCount) {
		// The count text is only the badge label; for "99+" the strip still receives all of
		// buddyNotifies, because its size is passed separately.
		tvNewFriendNum.setText(unreadNotifyCount);
		oneNewFriend.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
		// 初始化HorizontalScrollView的view
		cirViewAdapter = new HorizontalScrollCirViewAdapter(context, buddyNotifies);
		mScrollView.initDatas(cirViewAdapter, buddyNotifies.size());
	}

	private void unregisterMsgReceiver() {
		// Each receiver is unregistered in its own try block so a failure on one still lets the
		// other be released; nulling the field makes later calls skip it.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (offlineReceiver != null) {
				unregisterReceiver(offlineReceiver);
				offlineReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化actionBar
	 */
	private void initActionBar() {
		// Replaces the standard action bar with a custom layout: the left button finishes the
		// activity and the right one opens the add or scan popup.
		bar = getActionBar();

		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_address);

		View v = bar.getCustomView();
		((TextView) v.findViewById(R.id.action_title)).setText("通讯录");
		View left = v.findViewById(R.id.action_left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageView right = (ImageView) v.findViewById(R.id.action_right);
		right.setImageDrawable(getResources().getDrawable(R.drawable.plus));
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示窗口
				mTitlePopup.show(v);
			}
		});
	}

	/**
	 * 跳转到AddFriendActivity的方法
	 */
	private void gotoAddFriendActivity() {
		// Hands the whole contact list to the add-friend screen as a Serializable extra.
		Intent intent = new Intent(this, AddFriendActivity.class);
		intent.putExtra("ContactInfo", (Serializable) sourceDataList); // 将二级好友信息列表传递到AddFriendActivity
		startActivity(intent);
	}

	private void initViews() {
		// 进入通讯录时清除好友请求通知
		HXNotifierManager.cancelNotiflerByNoticeType(mActivity, 9);
		HXNotifierManager.cancelNotiflerByNoticeType(mActivity, 16);
		HXNotifierManager.cancelNotiflerByNoticeType(mActivity, 10);
		// 弹出框
		mTitlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headView = View.inflate(context, R.layout.address_book_headview, null);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorForAddressBook();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 数据源
		mSortLv = (XListView) findViewById(R.id.country_lvcountry); // 数据源
		// Pull-to-load-more is disabled, so only pull-to-refresh reaches this activity through
		// onRefresh.
		mSortLv.setLastRefreshTime(System.currentTimeMillis());
		mSortLv.setXListViewListener(this); // onRefresh/onLoadMore
		mSortLv.setPullLoadEnable(false);

		mClearEditText = (LinearLayout) headView.findViewById(R.id.filter_edit);
		mClearEditText.setOnClickListener(this);

		mTvClear = (TextView) headView.findViewById(R.id.tv_filter);
		tvNewFriend = (TextView) headView.findViewById(R.id.tv_new_friends); // 新的朋友
		mScrollView = (MyHorizontalScrollCirView) headView.findViewById(R.id.gv_many_friend); // 新的朋友
		cirViewAdapter = new HorizontalScrollCirViewAdapter(context, buddyNotifies);// 初始化HorizontalScrollView的view
		mCirImageView = (SimpleDraweeView) headView.findViewById(R.id.civ_one_friend); // 只 有一个新的朋友的头像
		mNewFriendCertifyRl = (FrameLayout) headView.findViewById(R.id.add_certify_fl);// 新的朋友认证控件
		tvNewFriendNum = (TextView) headView.findViewById(R.id.tv_new_friend_num); // 新的朋友的数目
		tvOneFriendName = (TextView) headView.findViewById(R.id.tv_onefriend_name); // 只 有一个新的朋友的名字
		tvOneFriendMessage = (TextView) headView.findViewById(R.id.tv_onefriend_message); // 只有一个新的朋友的message
		oneNewFriend = headView.findViewById(R.id.ll_one_new_friend); // 一个新的朋友
		mLLNewFired = (LinearLayout) headView.findViewById(R.id.ll_new_friends); // 新的朋友
		mLLOneFriend = (LinearLayout) headView.findViewById(R.id.ll_one_new_friend); // 只 有一个新的朋友

		// The header is added before setAdapter at the line below; older Android versions require
		// that order for addHeaderView.
		mSortLv.addHeaderView(headView);
		mSortLv.setHeaderDividersEnabled(false);// 去掉headview的线
		// 根据a-z进行排序源数据
		Collections.sort(sourceDataList, pinyinComparator);
		adapter = new SortGroupMemberAdapter(context, sourceDataList);
		mSortLv.setAdapter(adapter);
		initPopupView();// 为弹出框中的组建添加内容和监听
		setListener(); // 设置监听器
	}

	/**
	 * 为弹出框中的组建添加内容和监听
	 */
	private void initPopupView() {
		// The popup's click switch relies on this insertion order: position 0 is add friend and
		// position 1 is scan.
		mTitlePopup.addAction(new ActionItem(this, "添加朋友", R.drawable.addnew_icon));
		mTitlePopup.addAction(new ActionItem(this, "扫一扫", R.drawable.shaomiao_icon));
	}

	/**
	 * 为控件添加监听器
	 */
	private void setListener() {
		mLLOneFriend.setOnClickListener(this); // 只有一个新的朋友
		mTvClear.setOnClickListener(this); // 搜索
		tvNewFriend.setOnClickListener(this); // 新的朋友
		mScrollView.setOnItemClickListener(this); // horizontalScrollView
		oneNewFriend.setOnClickListener(this); // 一个新的朋友
		mLLNewFired.setOnClickListener(this); // 新的朋友

		// 设置右侧SideBar触摸监听(二级分类好友按开头字母查询)
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mSortLv.setSelection(position);
				}
			}
		});

		// 二级好友listview点击接口方法
		mSortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 前两项为列表头部,防止二级好友列表为空的时候跳转到二级好友操作页面
				if (sourceDataList.size() > 0 && position > 1) {
					gotoContactsOperationActivity(sourceDataList.get(position - 2));
				}
			}
		});

		// 设置窗口点击监听
		mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) { // 根据位置判断是哪项
				case 0: // 添加朋友
					gotoAddFriendActivity();
					break;
				case 1: // 扫一扫
					// Request code 108 is matched in onActivityResult, which passes the scan
					// result to ScanCodeHelper.
					Intent openCameraIntent = new Intent(AddressBookActivity.this, MipcaActivityCapture.class);
					openCameraIntent.putExtra("from", "main");
					startActivityForResult(openCameraIntent, 108);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 获取地址簿的Uid集合
	 * 
	 * @param context
	 */

	public void getAddressBookIdsSet(Context context) {
		// Rebuilds the shared address-book id set from the JSON array stored in the "address_book"
		// app setting.
		String addressBookStr = AppConfig.getAppSettingString(context, "address_book");
		// The set is cleared even when the setting is empty. On malformed JSON it keeps only the
		// ids added before the exception.
		MainActivity.ADDRESS_BOOK_IDS_SET.clear();
		if (!TextUtils.isEmpty(addressBookStr)) {
			try {
				JSONArray array = new JSONArray(addressBookStr);
				for (int i = 0; i < array.length(); i++) {
					JSONObject tempJSONObject = (JSONObject) array.get(i);
					MainActivity.ADDRESS_BOOK_IDS_SET.add(tempJSONObject.optString("u"));
					LogUtil.i(TAG, "getAddressBookIdsSet" + tempJSONObject.optString("u"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从本地获取好友信息
	 */
	public void getLocalData() {
		// Replaces the list reference with the database contents for the current user.
		// runOnUiThread is needed because cacheContactBuddy calls this from the DB pool thread; on
		// the UI thread it runs at once.
		sourceDataList = LocalDataManager.getInstance(context).queryContactBuddy(AppContext.getCurrentUser().getUid());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sourceDataList.size() > 0) {
					sideBar.setVisibility(View.VISIBLE);
					updateListView();
				} else {
					// With no contacts the adapter goes into flag 1 and shows a single no-friends
					// row, and the side bar is hidden.
					updateListView(1);
					sideBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 通过网络获取好友
	 * 
	 * @param context
	 */
	private void getAddressBookData(final Context context) {
		String url = "http://api.example/exp/BuddyList.do?v=1.0.0";
		try {
			// Fetches the buddy list from the server for pull-to-refresh; the callback stops the
			// refresh indicator on success or failure.
			HttpManager.getInstance().get(context, url, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject result) {
					// Only a response with an "s" array replaces the cache; otherwise the stored
					// contacts stay as they were.
					if (result.has("s")) {
						final JSONArray array = result.optJSONArray("s");
						Constant.poolDB.execute(new Runnable() {
							@Override
							public void run() {
								// Delete runs before insert on the same task, so the cache for
								// this uid then holds only the entries from this response.
								LocalDataManager.getInstance(context).deleteContactBuddyByUid(
										AppContext.getCurrentUser().getUid());
								cacheContactBuddy(context, array);
							}
						});
					}
					// Called right after scheduling the database task, so the indicator stops
					// before the new rows are stored; the list updates later through getLocalData.
					mSortLv.stopRefresh();
				}

				@Override
				public void onFailure(int errorCode, String description) {
					mSortLv.stopRefresh();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Stores each server entry as a ContactInfo for the current user, then reloads the list; it
	// does nothing when no user is set.
	private void cacheContactBuddy(Context context, JSONArray array) {
		if (AppContext.getCurrentUser() != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject tempJSONObject = (JSONObject) array.get(i);
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.setCurrentUsrUid(AppContext.getCurrentUser().getUid());
					// A missing "n" or "on" field falls back to the placeholder name shown in the
					// string.
					String name = tempJSONObject.optString("n", "未填写姓名");
					contactInfo.setName(name);
					contactInfo.setOldName(tempJSONObject.optString("on", "未填写姓名"));
					contactInfo.setHeadPath(tempJSONObject.optString("p"));
					contactInfo.setCertifiStatus(tempJSONObject.optInt("sts"));
					contactInfo.setUsr_uri(tempJSONObject.optString("u"));
					contactInfo.setType(tempJSONObject.optInt("t"));
					int relation = tempJSONObject.optInt("r");
					contactInfo.setRelation(relation);
					String firstZm = CharacterParser.getInstance().converterToPinYin(name);
					if (!TextUtils.isEmpty(firstZm)) {
						// The sort letter is the upper-cased first character of the pinyin: a
						// pinyin beginning "zhang" gives "Z", and anything outside A-Z gives "#".
						// Entries with empty pinyin keep no sort letter.
						String pinyin = firstZm.substring(0, 1).toUpperCase();
						if (pinyin.matches("[A-Z]")) {
							contactInfo.setSortLetters(pinyin.toUpperCase());
						} else {
							contactInfo.setSortLetters("#");
						}
					}
					// Relation values 1 and 2 mark the contact as registered and in the friend
					// list; other values leave those flags at their defaults.
					if (relation == 1 || relation == 2) {
						contactInfo.setRegistered(true);
						contactInfo.setInFriendList(true);
					}
					// Each stored uri is also added to the shared address-book id set.
					MainActivity.ADDRESS_BOOK_IDS_SET.add(contactInfo.getUsr_uri());
					LocalDataManager.getInstance(context).insertContactBuddy(contactInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			getLocalData();
		}
	}

	/**
	 * 跳转到二级好友操作activity
	 * 
	 * @param currentObject
	 *            二级好友信息
	 */
	private void gotoContactsOperationActivity(final ContactInfo currentObject) {
		// A uri beginning with "e" opens the lawyer screen with the number after the prefix, so
		// "e42" passes 42; any other uri opens the contact operation screen with OperationNum 0.
		if (currentObject.getUsr_uri().startsWith("e")) {
			IntentUtils.gotoLawyerActivity(this, Integer.parseInt(currentObject.getUsr_uri().substring(1)));
		} else {
			Intent contactOperation = new Intent(context, ContactsOperationActivity.class); // 跳转到二级好友的操作页面
			contactOperation.putExtra("OperationNum", 0);
			contactOperation.putExtra("ContactInfo", currentObject); // 将二级好友信息传递到二级好友操作页面
			startActivityForResult(contactOperation, CONTACTSOPERATIONCODE);
		}
	}

	/**
	 * 删除选择的聊天记录
	 * 
	 * @param intent
	 */
	private void deleteMessageForUri(Intent intent) {
		// Removes every message in the "admin" conversation whose "u" attribute equals the uri
		// returned by the contact operation screen.
		String uri = intent.getStringExtra("uri");
		EMConversation conversation = EMChatManager.getInstance().getConversation("admin");
		for (int i = 0; i < conversation.getMsgCount(); i++) {
			EMMessage emMessage = conversation.getMessage(i);
			try {
				if (uri.equals(emMessage.getStringAttribute("u"))) {
					conversation.removeMessage(emMessage.getMsgId());
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 排序数据源并更新ListView
	 */
	@SuppressWarnings({ "unchecked" })
	private void updateListView() {

		// Sorts in place, then the adapter resets flag to 0 for normal rows and redraws.
		Collections.sort(sourceDataList, pinyinComparator);
		adapter.updateListView(sourceDataList);
	}

	/**
	 * 排序数据源并按指定显示方式更新ListView
	 * 
	 * @param flag
	 */
	@SuppressWarnings({ "unchecked" })
	private void updateListView(int flag) {

		// Same sort, but the adapter takes the given flag, for example 1 for the no-friends row.
		Collections.sort(sourceDataList, pinyinComparator);
		adapter.updateListView(sourceDataList, flag);
	}

	// Builds a new contact list from a JSON array, keeping only entries with relation 1 or 2, then
	// applies the same empty or non-empty display choice as getLocalData.
	private void filledData(JSONArray array) {
		sourceDataList = new ArrayList<ContactInfo>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject tempJSONObject = (JSONObject) array.get(i);
				ContactInfo newContactInfo = new ContactInfo();
				String name = tempJSONObject.optString("n", "未填写姓名");
				newContactInfo.setName(name);
				newContactInfo.setUsr_uri(tempJSONObject.optString("u"));
				newContactInfo.setType(tempJSONObject.optInt("t"));
				int relation = tempJSONObject.optInt("r");
				// The sort letter is the upper-cased first pinyin character, or "#" when it is not
				// A-Z.
				String firstZM = characterParser.converterToPinYin(name).substring(0, 1).toUpperCase();
				if (firstZM.matches("[A-Z]")) {
					newContactInfo.setSortLetters(firstZM.toUpperCase());
				} else {
					newContactInfo.setSortLetters("#");
				}
				if (relation == 1 || relation == 2) {
					newContactInfo.setRegistered(true);
					newContactInfo.setInFriendList(true);
					sourceDataList.add(newContactInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 根据a-z进行排序源数据
		// 如果此时获取的联系数据为空
		if (sourceDataList.size() > 0) {
			sideBar.setVisibility(View.VISIBLE);
			updateListView();
		} else {
			updateListView(1);
			sideBar.setVisibility(View.GONE);
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	// Returns the character code of the entry's first sort letter, so "B" gives 66; the result is
	// -1 for an empty list or empty sort letters.
	@Override
	public int getSectionForPosition(int position) {
		// 如果此存在此项并且该项目中相关联的字符串为字母
		int letterForInt = -1; // 存储字符串的第一个字符的int型
		// 如果此时列表为空，则（存储字符的int）letterForInt = -1;
		if (sourceDataList != null && sourceDataList.isEmpty()) {
			letterForInt = -1;
		} else {
			// 此时当前位置有一个sortLetters的值
			// 字符串的第一个字符的acsii码得到的int型值
			String sortStr = sourceDataList.get(position).getSortLetters();
			if (Tools.isEmpty(sortStr))
				letterForInt = -1; // 存储字符串的第一个字符的int型
			else
				letterForInt = sortStr.charAt(0); // 存储字符串的第一个字符的int型
		}

		return letterForInt;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the start and returns the first index whose upper-cased first sort letter
		// equals the given code; with letters A, B, B and section 66 it returns 1. The scan stops
		// with -1 at the first entry with no sort letters.
		for (int i = 0; i < sourceDataList.size(); i++) {
			String sortStr = sourceDataList.get(i).getSortLetters();
			if (Tools.isEmpty(sortStr)) {
				// sortStr为空（否则下面的sortStr.toUpperCase()空指针）
				return -1;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			// 当首字母与传入的分类字母的ascii值相等时返回i
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 跳转到搜索好友的activity
	 */
	private void gotoSearchBuddyActivity() {
		Intent intent = new Intent(context, SearchBuddyActivity.class);
		// The search screen receives the current contact list as a Serializable extra.
		intent.putExtra("list", (Serializable) sourceDataList);
		startActivity(intent);
	}

	/**
	 * 跳转到新的朋友列表页面
	 */
	private void gotoNewFriendActivity() {
		// The new-friend screen also receives the current contact list under "list".
		Intent intent = new Intent(this, NewFriendActivity.class);
		intent.putExtra("list", (Serializable) sourceDataList);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Both search views hide the action bar before opening search, and onResume shows it
		// again; the three new-friend views all open the new-friend list.
		switch (v.getId()) {
		case R.id.filter_edit:
			if (bar.isShowing())
				bar.hide();
			gotoSearchBuddyActivity();
			break;
		case R.id.tv_filter:
			if (bar.isShowing())
				bar.hide();
			gotoSearchBuddyActivity();
			break;

		case R.id.tv_new_friends:
			gotoNewFriendActivity();
			break;
		case R.id.ll_new_friends:
			gotoNewFriendActivity();
			break;
		case R.id.ll_one_new_friend:
			gotoNewFriendActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v, int position) {
		gotoNewFriendActivity();
	}

	@Override
	public void onRefresh() {
		// Also reached from the adapter's load-error row, which calls onRefresh when tapped.
		getAddressBookData(this);
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 类说明: 离线消息广播接收器
	 */
	private class OfflineMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the ordered broadcast from reaching lower-priority receivers, then rebuilds
			// the notice header.
			abortBroadcast();
			refreshAlertMessage();
		}
	}

	/**
	 * 类说明: 新消息广播接收器
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			// Looks up the broadcast message by its "msgid" extra. When found, it is removed from
			// the "admin" conversation and handed to MessageUtil. The header is refreshed in
			// either case.
			String msgid = intent.getStringExtra("msgid");
			EMConversation conversation = EMChatManager.getInstance().getConversation("admin");
			EMMessage emMessage = EMChatManager.getInstance().getMessage(msgid);
			if (emMessage != null) {
				// 从admin会话中移除并处理消息
				conversation.removeMessage(msgid);
				MessageUtil.handlerNewMessage(mActivity, emMessage);
			}
			// 刷新当前未读信息数
			refreshAlertMessage();
		}
	}

	/**
	 * 在OnActivityResult方法中回调结果进行判断，不同的返回时间进行不同操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored, so a cancelled scan or contact operation
		// changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONTACTSOPERATIONCODE:
				deleteMessageForUri(data);
				break;
			case 108:
				if (data != null) {
					String qrcodeUrl = data.getStringExtra("result");
					new ScanCodeHelper(mActivity, qrcodeUrl);
				}
				break;
			}
		}
	}

	/**
	 * 二级好友的listview的适配器，调用接口数据
	 * 
	 */
	public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Renders contact rows with pinyin section headers, or a single placeholder row depending
		 * on flag.
		 */
		private List<ContactInfo> list = new ArrayList<ContactInfo>();

		private Context mContext;
		/**
		 * 0 is normal rows, 1 is the no-friends row, and 2 is the load-error row.
		 */
		private int flag; // 0表示正常设置
		// 当没有好友的时候显示1，表示设置不好友的布局
		// 当网络加载失败的时候显示2，表示只是个ListView的Header显示，其余的设置为空

		public SortGroupMemberAdapter(final Context mContext, List<ContactInfo> list) {
			this.mContext = mContext;
			this.list = list;
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<ContactInfo> list) {
			this.list = list;
			this.flag = 0;
			notifyDataSetChanged();
		}

		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateListView(List<ContactInfo> list, int flag) {
			this.list = list;
			this.flag = flag;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Placeholder modes always report one row: with flag 1 and 30 contacts the count is
			// still 1.
			return flag == 1 ? 1 : flag == 2 ? 1 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 绘制ListView的item
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A new row view is inflated on every call and convertView is not reused, so the views
			// found below always belong to this call's layout.
			TextView tvPhoneCatalog = null; // 序列
			TextView tvPhoneTitle = null; // 好友名字
			SimpleDraweeView civPhoneContacts = null; // 头像
			FrameLayout flCertify = null; // 认证
			if (flag == 1) { // 设置为没有通讯录好友
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activitybg_address_nofriend, null);
			} else if (flag == 2) {
				convertView = View.inflate(mContext, R.layout.base_layout_load_empty, null);
			} else { // 设置通讯录好友正常数据
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_address_book_item, null);
				tvPhoneTitle = (TextView) convertView.findViewById(R.id.phone_title);
				tvPhoneCatalog = (TextView) convertView.findViewById(R.id.phone_catalog);
				civPhoneContacts = (SimpleDraweeView) convertView.findViewById(R.id.civ_phone_contacts);
				flCertify = (FrameLayout) convertView.findViewById(R.id.add_certify_fl);
			}
			// The error row shows the network error image and text, and tapping it calls onRefresh
			// to fetch again.
			if (flag == 2) { // 设置加载失败时的显示及事件监听
				ImageView emptyImage = (ImageView) convertView.findViewById(R.id.load_empty_iv);
				TextView emptyTextView = (TextView) convertView.findViewById(R.id.load_empty_tv);
				emptyImage.setImageResource(R.drawable.net_load_error);
				emptyTextView.setText("数据加载失败，点击重新加载");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onRefresh();
					}
				});
			}
			// Binding runs when the list has entries and flag is not 1.
			if (list.size() > 0 && flag != 1) {
				final ContactInfo mContent = list.get(position);
				civPhoneContacts.setTag(position); // 设置SimplerDrawView的Tag
				// 根据位置获取分类的首字母的char ascii值
				int section = getSectionForPosition(position); // 此时的section变量存储的是字符串第一位字符的ASCII值
				// 如果当前位置(pisition)等于该分类首字母的Char的位置 ，则认为此位置为该分类的第一个位置
				if (position == getPositionForSection(section)) {
					tvPhoneCatalog.setVisibility(View.VISIBLE);
					tvPhoneCatalog.setText(mContent.getSortLetters()); // 显示索引字母
				} else {
					// 否则隐藏演示索引字母
					tvPhoneCatalog.setVisibility(View.GONE);
				}
				String name = mContent.getName();
				// 设置姓名
				tvPhoneTitle.setText(name);

				// 设置认证标识
				flCertify.setVisibility(View.GONE);
				// The badge is shown only for certification status 2.
				if (mContent.getCertifiStatus() == 2) {
					flCertify.setVisibility(View.VISIBLE);
				}
				// 设置头像
				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(
						GstoneUtil.getHeadUri(mContent.getHeadPath())).setResizeOptions(new ResizeOptions(100, 100))
						.setLocalThumbnailPreviewsEnabled(true).build();
				PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
						.setImageRequest(request).setOldController(civPhoneContacts.getController()).build();
				civPhoneContacts.setController(controller);
				// An aspect ratio of 1 keeps the avatar square.
				civPhoneContacts.setAspectRatio(1);
			}
			return convertView;
		}

		/**
		 * Reads this adapter's own list, not the activity's, and returns the first sort letter's
		 * character code, or -1 when the list is empty or the letter is missing.
		 */
		@Override
		public int getSectionForPosition(int position) {
			// 如果此存在此项并且该项目中相关联的字符串为字母
			int letterForInt = -1; // 存储字符串的第一个字符的int型
			// 如果此时列表为空，则（存储字符的int）letterForInt = -1;
			if (list != null && list.isEmpty()) {
				letterForInt = -1;
			} else {
				// 此时当前位置有一个sortLetters的值
				// 字符串的第一个字符的acsii码得到的int型值
				String sortStr = list.get(position).getSortLetters();
				if (Tools.isEmpty(sortStr))
					letterForInt = -1; // 存储字符串的第一个字符的int型
				else
					letterForInt = sortStr.charAt(0); // 存储字符串的第一个字符的int型
			}

			return letterForInt;
		}

		@Override
		public int getPositionForSection(int section) {
			// Bounded by getCount, so the first matching index is returned, and the scan ends with
			// -1 at an entry without sort letters.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = list.get(i).getSortLetters();
				if (Tools.isEmpty(sortStr)) {
					// sortStr为空（否则下面的sortStr.toUpperCase()空指针）
					return -1;
				}
				char firstChar = sortStr.toUpperCase().charAt(0);
				// 当首字母与传入的分类字母的ascii值相等时返回i
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

}

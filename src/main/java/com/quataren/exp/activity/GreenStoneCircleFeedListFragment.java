/*
 * Shows a paged list of circle feeds in one of two modes. The "type" argument picks the mode:
 * TYPE_MINE lists one user's feeds under a profile header, and any other type lists the channel
 * chosen in a tag grid, with the type itself sent as the sort order. onActivityCreated builds the
 * header, shows feeds cached in the local database for the current order and tag, and then
 * refreshes from the server. Refresh replaces the list and load-more appends to it, with the last
 * feed id used as a paging cursor. onResume listens for new chat messages, copies edits back from
 * the static OPTION_FEED_BEAN_MAP, and folds unread circle notices into the header and the
 * matching feed rows.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quataren.common.config.AppConfig;
import com.quataren.common.config.Config;
import com.quataren.common.config.ErrorCode;
import com.quataren.common.context.AppContext;
import com.quataren.common.data.CircleNotice;
import com.quataren.common.data.SpecialtyChannelData;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.SysUtils;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.UMShare;
import com.quataren.exp.utils.LvshiViewUtils;
import com.quataren.common.widget.xlistview.XListView;
import com.quataren.exp.R;
import com.quataren.exp.adapter.FeedTagAdapter;
import com.quataren.exp.adapter.GreenStoneCircleFeedAdapter;
import com.quataren.exp.data.GreenStoneCircleCommentBean;
import com.quataren.exp.data.GreenStoneCircleFeedBean;
import com.quataren.exp.data.GreenStoneCircleFeedLoveBean;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.helper.GoToFeedDetailActivityHelper;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.exp.widget.MyGridView;
import com.quataren.exp.widget.TipsDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GreenStoneCircleFeedListFragment extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener {

	private String TAG = "GreenStoneCircleFeedListFragment";

	/**
	 * Values of the "type" argument. TYPE_MINE switches the header, click handling, request
	 * parameters and empty-list messages. Any other value is also copied into order and sent as
	 * the "o" parameter.
	 */
	public static final int TYPE_NEW = 0;

	public static final int TYPE_HOT = 1;

	public static final int TYPE_MINE = 2;

	/**
	 * Window bounds, read once in initView.
	 */
	private Rect scrRect;

	private ImageView mBackIv;

	private RelativeLayout mTagRl;

	private MyGridView mTagGv;

	private RelativeLayout mLoadEmptyRl;

	private ImageView mLoadEmptyIv;

	private TextView mLoadEmptyTv;

	private TextView mMoreTagTv;

	private XListView mListView;

	private LinearLayout llNewMsgRender;

	private SimpleDraweeView civNewMsgAvator;

	private FrameLayout mNewCertifyFl;

	private TextView tvNewMsgAmount;

	private SimpleDraweeView mCircleUserHeadIv;

	private TextView mCircleUserNameTv;

	private TextView mCircleUserPhoneIv;

	private FrameLayout mCircleCertifyFl;

	private ImageView mCircleBackIv;

	/**
	 * Rebuilt on every "more tags" click from the indexes in
	 * GreenStoneCircleFragment.SPECIALTY_LIST, then sent to the channel picker.
	 */
	private ArrayList<Integer> channelList = new ArrayList<Integer>();

	private int type;

	// 标记是否第一次打开
	private boolean mIsFirst = true;

	/**
	 * Set to true by setloadErrorView and to false by setLoadNoDataView. A tap on the empty layout
	 * reloads only while it is true, so a network error can be retried but a server-side error
	 * cannot.
	 */
	private boolean mIsReloadClickable = true;

	// 是否可见
	private boolean mIsVisibleToUser;

	private FeedTagAdapter mFeedTagAdapter;

	/**
	 * Set to the row position each time the delete dialog opens.
	 */
	private int currentPosition = 0;

	public GreenStoneCircleFeedAdapter mFeedAdapter;

	/**
	 * Static and shared by every instance, keyed by feed id. It holds the beans the user last
	 * acted on, so onResume can copy their comment and like lists back into the visible rows after
	 * another screen has changed them. Entries are never removed here.
	 */
	public static LongSparseArray<GreenStoneCircleFeedBean> OPTION_FEED_BEAN_MAP = new LongSparseArray<GreenStoneCircleFeedBean>();

	/**
	 * Page size, sent as "c". A page with fewer rows than this turns off load-more.
	 */
	private int count = 10;

	/**
	 * Set from getType() in initData. It is sent as "o" and, together with mTagIndex, is the key
	 * of the local feed cache.
	 */
	private int order = 0;

	/**
	 * Paging cursor: the id of the last feed in the most recent non-empty page. Load-more sends it
	 * as "fid", while a refresh sends 0 instead.
	 */
	private long feedId = 0;

	/**
	 * Set by onRefresh or onLoadMore and cleared by stopListViewRequest. The response callback
	 * reads it when the response arrives, not when the request was made, to decide between
	 * replacing and appending.
	 */
	private boolean isRefresh = false;

	private TipsDialog deleteDialog;

	/**
	 * Request code for the feed detail screen. It is checked in onActivityResult.
	 */
	public static final int FEED_LIST_GO_FEED_DETAIL_REQUEST_CODE = 33;

	private Activity mActivity;

	/**
	 * Channel index mirrored from GreenStoneCircleFragment.FEED_TAG. It picks the checked tag and,
	 * with order, keys the local cache.
	 */
	private int mTagIndex = 0;

	private LocalDataManager mLocalDataManager;

	private List<GreenStoneCircleFeedBean> mNewsList;

	private int errorCodes;

	private NewMessageBroadcastReceiver receiver;

	/**
	 * Feeds loaded from the local cache in initData. They are handed to NewCircleMessageActivity.
	 */
	private ArrayList<GreenStoneCircleFeedBean> feedBeans;

	private GreenStoneCircleFeedBean feedBean;

	/**
	 * Packs every value into the arguments Bundle. The getters below read them back from there, so
	 * they survive the fragment being recreated.
	 */
	public static GreenStoneCircleFeedListFragment newInstance(int type, String uri, String name, String headPath,
			boolean isCertified, int fromwhere) {
		GreenStoneCircleFeedListFragment newsListFragment = new GreenStoneCircleFeedListFragment();
		Bundle typeBundle = new Bundle();
		typeBundle.putInt("type", type);
		typeBundle.putString("uri", uri);
		typeBundle.putString("name", name);
		typeBundle.putString("head_path", headPath);
		typeBundle.putBoolean("is_certified", isCertified);
		typeBundle.putInt("fromWhere", fromwhere);
		newsListFragment.setArguments(typeBundle);
		return newsListFragment;
	}

	/**
	 * Same as above, with fromWhere set to -1.
	 */
	public static GreenStoneCircleFeedListFragment newInstance(int type, String uri, String name, String headPath,
			boolean isCertified) {
		return newInstance(type, uri, name, headPath, isCertified, -1);
	}

	public static ArrayList<SpecialtyChannelData> specialtyList = new ArrayList<SpecialtyChannelData>();

	/**
	 * This and the getters below read the Bundle set by newInstance. A fragment created without it
	 * has null arguments, and every getter then throws.
	 */
	public int getType() {
		return getArguments().getInt("type");
	}

	public String getCircleUri() {
		return getArguments().getString("uri");
	}

	public String getCircleName() {
		return getArguments().getString("name");
	}

	public String getCircleHeadPath() {
		return getArguments().getString("head_path");
	}

	public boolean isCertified() {
		return getArguments().getBoolean("is_certified");
	}

	public int getFromWhere() {
		return getArguments().getInt("fromWhere");
	}

	/**
	 * Handles a tap in the tag grid. All check marks are cleared in the data first. A type 1 entry
	 * (the duty entry that setTagList appends) opens a group chat and checks nothing. Any other
	 * entry becomes the checked tag and is also written to the shared FEED_TAG, which loadNetData
	 * and the other lists read.
	 */
	private FeedTagAdapter.FeedTagOnClickListener mFeedTagOnClickListener = new FeedTagAdapter.FeedTagOnClickListener() {

		@Override
		public void onClickIcon(SpecialtyChannelData data) {
			for (SpecialtyChannelData d : mFeedTagAdapter.getList()) {
				d.setCheck(false);
			}
			LogUtil.i(TAG, "点击绿石圈频道");
			if (data.getType() == 1) {
				createChatGroup(AppContext.getCurrentUser().getUri(), null, 4);
			} else {
				data.setCheck(true);
				GreenStoneCircleFragment.FEED_TAG = data.getIndex();
				mTagIndex = data.getIndex();
				mFeedTagAdapter.notifyDataSetChanged();
				mListView.setSelection(0);// 滚动到第一行
				// Stops the spinners and clears isRefresh before onRefresh sets it again and
				// requests page one of the new tag.
				stopListViewRequest();
				onRefresh();
			}
		}
	};

	/**
	 * Handles the actions inside each feed row. Most of them first record the bean in
	 * OPTION_FEED_BEAN_MAP so that onResume can pick up changes made on the screen they open.
	 */
	private GreenStoneCircleFeedAdapter.GreenStoneCircleFeedOnClickListener newsOnClickListener = new GreenStoneCircleFeedAdapter.GreenStoneCircleFeedOnClickListener() {

		@Override
		public void onClickUserHead(GreenStoneCircleFeedBean newsBean) {
			goUsrInfoActivity(newsBean);
		}

		@Override
		public void onClickUserName(GreenStoneCircleFeedBean newsBean) {
			goUsrInfoActivity(newsBean);
		}

		@Override
		public void onClickItem(GreenStoneCircleFeedBean newsBean, int position) {
			OPTION_FEED_BEAN_MAP.put(newsBean.getFeedId(), newsBean);
			// Only feeds whose Is value is not "1" open the detail screen. "1" feeds are handled
			// by onClickShareContent and onClickShareTitle.
			if (newsBean.getIs() == null || "".equals(newsBean.getIs()) || !newsBean.getIs().equals("1")) {
				new GoToFeedDetailActivityHelper(getActivity(), GreenStoneCircleFeedListFragment.this,
						newsBean.getFeedId(), GoToFeedDetailActivityHelper.FROM_CIRCLE_LIST_FRAGMENT).gotoFeedDetail();
			}

		}

		@Override
		public void onClickNewsPicture(ArrayList<String> result, int position) {
			// Opens the full-size viewer on the tapped picture within the feed's picture list.
			Intent intent = new Intent(getActivity(), BigPhotoActivity.class);
			intent.putExtra("photo_type", 3);
			intent.putExtra("photo_position", position);
			intent.putExtra("photo_default_resid", R.drawable.default_image);
			intent.putExtra("photo_path_list", result);
			startActivity(intent);
		}

		@Override
		public void onClickLookAll(GreenStoneCircleFeedBean newsBean) {
		}

		@Override
		public void onClickDelete(final GreenStoneCircleFeedBean newsBean, int position) {
			OPTION_FEED_BEAN_MAP.put(newsBean.getFeedId(), newsBean);
			deleteDialog = new TipsDialog(getActivity(), R.style.PayStyleDialog, "确定删除吗？", true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
							switch (v.getId()) {
							case R.id.btn_tip_ok:
								requestFeedDelete(newsBean);
								break;
							}
						}
					});
			deleteDialog.show();
			currentPosition = position;
		}

		@Override
		public void onClickMore(GreenStoneCircleFeedBean newsBean) {
			// Adds a comment with fixed text to the bean's list and redraws. Nothing is sent to
			// the server.
			List<GreenStoneCircleCommentBean> commentBeanList = newsBean.getCommentList();
			GreenStoneCircleCommentBean commentBean = new GreenStoneCircleCommentBean();
			commentBean.setNickName("新人");
			commentBean.setContent("新增评论");
			commentBeanList.add(commentBean);
			mFeedAdapter.notifyDataSetChanged();

		}

		@Override
		public void onClickOptionLove(GreenStoneCircleFeedBean newsBean, int position) {
			OPTION_FEED_BEAN_MAP.put(newsBean.getFeedId(), newsBean);
			List<GreenStoneCircleFeedLoveBean> loveBeans = newsBean.getLoveList();
			// Chooses between like (1) and unlike (2): 2 when the current user's uri is already in
			// the like list, otherwise 1. The list itself changes only when the request succeeds.
			int type = 1;// 1赞，2取消赞
			for (GreenStoneCircleFeedLoveBean loveBean : loveBeans) {
				if (loveBean.getUri().equals(AppContext.getCurrentUser().getUri())) {
					type = 2;
				}
			}
			requestFeedLove(type, newsBean);
		}

		@Override
		public void onClickOptionComment(GreenStoneCircleFeedBean newsBean, int position) {
			OPTION_FEED_BEAN_MAP.put(newsBean.getFeedId(), newsBean);
			// Opens the comment screen for the feed. The feed id is passed as a String.
			Intent commentIntent = new Intent(getActivity(), CircleCommentActivity.class);
			Log.e("Tag", "feed---->" + newsBean.getCommentList().toString());
			commentIntent.putExtra("feed_id", String.valueOf(newsBean.getFeedId()));
			getActivity().startActivity(commentIntent);

		}

		@Override
		public void onClickOptionCommentList(GreenStoneCircleCommentBean commentBean, GreenStoneCircleFeedBean newsBean,
				int position) {
			OPTION_FEED_BEAN_MAP.put(newsBean.getFeedId(), newsBean);
			Intent commentIntent = new Intent(getActivity(), CircleCommentActivity.class);
			Log.e("Tag", "feed---->" + AppContext.getCurrentUser().getUri() + commentBean.toString());
			if (!AppContext.getCurrentUser().getUri().equals(newsBean.getCommentList().get(position).getUri())) {
				commentIntent.putExtra("feed_id", String.valueOf(newsBean.getFeedId()));
				commentIntent.putExtra("comment_id",
						String.valueOf(newsBean.getCommentList().get(position).getCommentId()));
				commentIntent.putExtra("d_name", newsBean.getCommentList().get(position).getNickName());
				getActivity().startActivity(commentIntent);
			}
		}

		@Override
		public void onClickOptionForward(GreenStoneCircleFeedBean newsBean) {
			// The share image URL is fixed. An empty feed text is replaced by a fixed caption.
			// Sharing happens only after onAttach has set mActivity.
			final String imgUrl = "http://pp.myapp.com/ma_icon/0/icon_12059559_1437532162/96";
			final String targetUrl = Config.getShareUrl(1, String.valueOf(newsBean.getFeedId()));
			final String content;
			if (newsBean.getContent() == null || newsBean.getContent().equals("")) {
				content = "分享了图片";
			} else {
				content = newsBean.getContent();
			}
			final String title = newsBean.getNickName() + "的绿石圈动态";
			if (mActivity != null) {
				UMShare mUMShare = new UMShare(mActivity, 1);
				mUMShare.setShareContent(content, title, targetUrl, mUMShare.makeUmImage(getActivity(), imgUrl, "", "",
						"", 100.0F));
				mUMShare.share();
			}
		}

		@Override
		public void onClickShareContent(GreenStoneCircleFeedBean newsBean, int position) {
			OPTION_FEED_BEAN_MAP.put(newsBean.getFeedId(), newsBean);

			// Only feeds whose Is value is "1" react here: they open their "su" address in a web
			// page.
			if (newsBean.getIs() != null && !"".equals(newsBean.getIs()) && newsBean.getIs().equals("1")) {
				Intent intent = new Intent(getActivity(), TimeAxisShareWebActivity.class);
				intent.putExtra("url", newsBean.getSu());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

		@Override
		public void onClickShareTitle(GreenStoneCircleFeedBean newsBean, int position) {
			OPTION_FEED_BEAN_MAP.put(newsBean.getFeedId(), newsBean);

			// Feeds other than "1" open the detail screen, as an item tap does. For "1" feeds, the
			// full-title page opens only when the content is at least 102 characters long; shorter
			// titles do nothing.
			if (newsBean.getIs() == null || "".equals(newsBean.getIs()) || !newsBean.getIs().equals("1")) {
				new GoToFeedDetailActivityHelper(getActivity(), GreenStoneCircleFeedListFragment.this,
						newsBean.getFeedId(), GoToFeedDetailActivityHelper.FROM_CIRCLE_LIST_FRAGMENT).gotoFeedDetail();
			} else {
				if (newsBean.getContent().length() >= 102) {
					Intent intent = new Intent(getActivity(), TimeShareTitleAllActivity.class);
					intent.putExtra("title", newsBean.getContent());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		}

		@Override
		public void onClickPhotoView(GreenStoneCircleFeedBean newsBean, int position) {
			// Only the first picture URL is passed, with the click position as the start index.
			ArrayList<String> list = new ArrayList<String>();
			list.add(newsBean.getPictureUrls().get(0));
			IntentUtils.goPhotoViewerActivity(getActivity(), position, list, 0);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout. Views are looked up later through getView() in
		// onActivityCreated.
		View view = inflater.inflate(R.layout.fragment_green_stone_circle_feed_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run before initData, because initData uses mListView and the tag grid that
		// initView creates.
		mLocalDataManager = LocalDataManager.getInstance(getActivity());
		initView();
		initData();
	}

	/**
	 * Reads unread notices of notice type 15 from the local store and maps each message's
	 * attributes into a CircleNotice. It then shows the count and the first sender's avatar in the
	 * header and merges each notice into its feed row. It runs on each new-message broadcast and
	 * on every onResume.
	 */
	public void getCircleNotice() {
		try {
			ArrayList<EMMessage> circleNoticeMessage = mLocalDataManager.queryNoticeMessageUnreadByNoticeType(15);
			List<CircleNotice> list = new ArrayList<CircleNotice>();
			for (int i = 0; i < circleNoticeMessage.size(); i++) {
				EMMessage message = circleNoticeMessage.get(i);
				CircleNotice circleNotice = new CircleNotice();
				circleNotice.setCommentType(message.getIntAttribute("ct", 0));
				circleNotice.setFeedId(message.getIntAttribute("fid", 0));
				circleNotice.setHasRead(0);
				circleNotice.setNotifyType(message.getIntAttribute("nt", 0));
				circleNotice.setUri(message.getStringAttribute("u", ""));
				circleNotice.setFeedContent(message.getStringAttribute("fc", ""));
				// "cts" is parsed as a long. A non-numeric value throws, and the catch at the end
				// skips the whole update.
				circleNotice.setCommentTime(Long.parseLong(message.getStringAttribute("cts", "0")));
				circleNotice.setName(message.getStringAttribute("cnm", ""));
				circleNotice.setCommentContent(message.getStringAttribute("cc", ""));
				circleNotice.setCurrentUserUri(AppContext.getCurrentUser().getUri());
				String dUri = message.getStringAttribute("du", "");
				if (!TextUtils.isEmpty(dUri)) {
					circleNotice.setdUri(dUri);
					String dName = message.getStringAttribute("dnm", "");
					circleNotice.setdName(dName);
				}
				circleNotice.setHeadPath(message.getStringAttribute("p", ""));
				circleNotice.setCertifiStatus(message.getIntAttribute("sts", 0));
				list.add(circleNotice);
			}
			int noticeAmount = list.size();
			if (llNewMsgRender != null) {
				// The new-message row, and for non-mine lists the tag row as well, is visible only
				// while at least one unread notice exists.
				if (noticeAmount > 0) {
					llNewMsgRender.setVisibility(View.VISIBLE);

					if (getType() != TYPE_MINE) {
						mTagRl.setVisibility(View.VISIBLE);
					}
					tvNewMsgAmount.setText(String.valueOf(noticeAmount));
					civNewMsgAvator.setImageURI(GstoneUtil.getHeadUri(list.get(0).getHeadPath()));

					mNewCertifyFl.setVisibility(View.GONE);
					// The certify badge is hidden first, then shown only when the first notice has
					// status 2.
					if (list.get(0).getCertifiStatus() == 2) {
						mNewCertifyFl.setVisibility(View.VISIBLE);
					}

				} else {
					llNewMsgRender.setVisibility(View.GONE);
					if (getType() != TYPE_MINE) {
						mTagRl.setVisibility(View.GONE);
					}
				}
			}
			// Collects distinct feed ids in first-seen order, then keeps only the first notice for
			// each id. For example, notices for feeds 7, 5, 7 give ids [7, 5], and only the first
			// notice for 7 is merged.
			ArrayList<Long> feedIDList = new ArrayList<Long>();
			for (CircleNotice circleNotice : list) {
				Long feedID = circleNotice.getFeedId();
				if (!feedIDList.contains(feedID)) {
					feedIDList.add(feedID);
				}
			}
			ArrayList<CircleNotice> newestNoticeList = new ArrayList<CircleNotice>();
			for (long feedID : feedIDList) {
				for (CircleNotice circleNotice : list) {
					if (circleNotice.getFeedId() == feedID) {
						newestNoticeList.add(circleNotice);
						break;
					}
				}
			}
			// get unhandled notice; update UI
			for (CircleNotice circleNotice : newestNoticeList) {
				for (GreenStoneCircleFeedBean greenStoneCircleFeedBean : mFeedAdapter.getList()) {
					if (circleNotice.getFeedId() == greenStoneCircleFeedBean.getFeedId()) {
						HashSet<String> loveUriSet = new HashSet<String>();
						for (GreenStoneCircleFeedLoveBean loveBean : greenStoneCircleFeedBean.getLoveList()) {
							loveUriSet.add(loveBean.getUri());
						}
						HashSet<Long> commentTimeSet = new HashSet<Long>();
						for (GreenStoneCircleCommentBean circleCommentBean : greenStoneCircleFeedBean.getCommentList()) {
							commentTimeSet.add(circleCommentBean.getTime());
						}
						if (circleNotice.getCommentType() == 0
								&& !commentTimeSet.contains(circleNotice.getCommentTime())) {
							GreenStoneCircleCommentBean commentBean = new GreenStoneCircleCommentBean();
							commentBean.setContent(circleNotice.getCommentContent());
							commentBean.setNickName(circleNotice.getName());
							commentBean.setUri(circleNotice.getUri());
							commentBean.setTime(circleNotice.getCommentTime());
							commentBean.setCommentId(circleNotice.getFeedId());
							if (!TextUtils.isEmpty(circleNotice.getdUri())) {
								// Drops the first character of the target uri and parses the rest
								// as a long. A non-numeric remainder throws and is caught below.
								commentBean.setDestination(Long.valueOf(circleNotice.getdUri().substring(1)));
								commentBean.setDestinationNickName(circleNotice.getdName());
							}
							greenStoneCircleFeedBean.getCommentList().add(0, commentBean);
						} else if (circleNotice.getCommentType() == 1
								&& !loveUriSet.contains(circleNotice.getUri())) {
							GreenStoneCircleFeedLoveBean loveBean = new GreenStoneCircleFeedLoveBean();
							loveBean.setNickName(circleNotice.getName());
							loveBean.setUri(circleNotice.getUri());
							greenStoneCircleFeedBean.getLoveList().add(0, loveBean);
						}
					}
				}
			}
			if (mFeedAdapter != null) {
				mFeedAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// The receiver was registered on the host activity in onResume, so it is unregistered
			// from that same activity here.
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Chooses the header by mode. setListener must run after this, because it attaches to views
	 * that exist only in the header that was built.
	 */
	private void initView() {
		scrRect = SysUtils.getWindowRect(getActivity());
		mBackIv = (ImageView) getView().findViewById(R.id.fragment_green_stone_circle_feed_back_iv);
		mListView = (XListView) getView().findViewById(R.id.fragment_green_stone_circle_feed_lv);
		mListView.setXListViewListener(this);
		mLoadEmptyRl = (RelativeLayout) getView().findViewById(R.id.fragment_green_stone_circle_load_empty_layout);
		mLoadEmptyIv = (ImageView) mLoadEmptyRl.findViewById(R.id.load_empty_iv);
		mLoadEmptyTv = (TextView) mLoadEmptyRl.findViewById(R.id.load_empty_tv);

		if (getType() != TYPE_MINE) {
			initHeadView();
		} else {
			initMyGstoneCircleHeadView();
			mBackIv.setVisibility(View.VISIBLE);
		}
		setListener();
	}

	@SuppressWarnings("unused")
	private void initData() {
		if (getType() != TYPE_MINE) {
			SpecialtyChannelData channelData = new SpecialtyChannelData();

			setTagList(new ArrayList<SpecialtyChannelData>());
		}
		mFeedAdapter = new GreenStoneCircleFeedAdapter(getActivity(), newsOnClickListener);
		mListView.setAdapter(mFeedAdapter);
		mListView.setFooterViewHide();
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setFooterViewHide();

		order = getType();
		// Sets the refresh time shown by the list before the first refresh.
		mListView.setLastRefreshTime(System.currentTimeMillis());
		feedBeans = LocalDataManager.getInstance(getActivity()).queryCircleFeedByTypeAndTag(order, mTagIndex);
		mFeedAdapter.appendData(feedBeans);
		onRefresh();
	}

	private void initHeadView() {

		View headView = View.inflate(getActivity(), R.layout.custom_feed_list_head, null);
		mTagRl = (RelativeLayout) headView.findViewById(R.id.custom_head_list_head_tag_rl);
		mTagGv = (MyGridView) headView.findViewById(R.id.custom_head_list_head_tag_gv);
		mTagGv.setVisibility(View.GONE);
		mMoreTagTv = (TextView) headView.findViewById(R.id.custom_head_list_head_more_tag_tv);
		mMoreTagTv.setVisibility(View.GONE);

		llNewMsgRender = (LinearLayout) headView.findViewById(R.id.circle_new_msg_render_ll);
		tvNewMsgAmount = (TextView) headView.findViewById(R.id.circle_new_msg_render_amount_tv);
		civNewMsgAvator = (SimpleDraweeView) headView.findViewById(R.id.circle_new_msg_render_civ);
		mNewCertifyFl = (FrameLayout) headView.findViewById(R.id.circle_new_msg_add_certify_fl);
		mListView.addHeaderView(headView);
	}

	private void initMyGstoneCircleHeadView() {
		// The mine mode adds two headers. The second one carries the same new-message view ids as
		// the channel header, so getCircleNotice and setListener work in both modes.
		View headView = View.inflate(getActivity(), R.layout.custom_my_green_stone_circle_head, null);
		mCircleUserHeadIv = (SimpleDraweeView) headView
				.findViewById(R.id.custum_my_green_stone_cricle_head_user_head_iv);
		mCircleCertifyFl = (FrameLayout) headView.findViewById(R.id.add_certify_fl);
		mCircleUserNameTv = (TextView) headView.findViewById(R.id.custum_my_green_stone_cricle_head_user_name_tv);
		mCircleBackIv = (ImageView) headView.findViewById(R.id.custum_my_green_stone_cricle_head_back_iv);

		// 新消息部分
		View headView2 = View.inflate(getActivity(), R.layout.custom_my_green_stone_circle_head2, null);

		llNewMsgRender = (LinearLayout) headView2.findViewById(R.id.circle_new_msg_render_ll);
		tvNewMsgAmount = (TextView) headView2.findViewById(R.id.circle_new_msg_render_amount_tv);
		civNewMsgAvator = (SimpleDraweeView) headView2.findViewById(R.id.circle_new_msg_render_civ);
		mNewCertifyFl = (FrameLayout) headView2.findViewById(R.id.circle_new_msg_add_certify_fl);

		mCircleUserHeadIv.setImageURI(GstoneUtil.getHeadUri(getCircleHeadPath()));
		// The badge is only ever turned on here; when the user is not certified it keeps its
		// layout default.
		if (isCertified()) {
			mCircleCertifyFl.setVisibility(View.VISIBLE);
		}
		mCircleUserNameTv.setText(getCircleName());
		mListView.addHeaderView(headView);
		mListView.addHeaderView(headView2);
	}

	private void setListener() {
		// Every click goes to onClick below. The back arrow and the avatar are listened to only in
		// mine mode, where the back arrow is also made visible.
		mLoadEmptyRl.setOnClickListener(this);
		if (getType() != TYPE_MINE) {
			mMoreTagTv.setOnClickListener(this);
		} else {
			mBackIv.setOnClickListener(this);
			mCircleUserHeadIv.setOnClickListener(this);
		}
		llNewMsgRender.setOnClickListener(this);
	}

	/**
	 * Reads the channel list saved as JSON under "current_channel". When the list is missing or
	 * parses to nothing, four default channels with indexes 0 to 3 are used instead. The result is
	 * written back. Malformed JSON throws to the outer catch, which returns whatever was parsed so
	 * far and skips the defaults and the write-back.
	 */
	private ArrayList<SpecialtyChannelData> initCurrentChannel() {
		ArrayList<SpecialtyChannelData> channelDataList = new ArrayList<SpecialtyChannelData>();
		try {
			String channelStr = AppConfig.getAppSettingString(getActivity(), "current_channel");
			LogUtil.i(TAG, "channel:" + channelStr);

			if (!TextUtils.isEmpty(channelStr)) {
				JSONArray jsonArray = new JSONArray(channelStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					SpecialtyChannelData channelData = new SpecialtyChannelData();
					channelData.setIndex(obj.optInt("si"));
					channelData.setSpecialty(obj.optString("sn"));
					channelData.setIsCheck(obj.optBoolean("check"));
					channelData.setType(obj.optInt("type"));
					channelDataList.add(channelData);
				}
			}

			if (channelDataList.size() == 0) {
				SpecialtyChannelData channelData = new SpecialtyChannelData();
				channelData.setIndex(0);
				channelData.setType(0);// 自定义或默认频道
				channelData.setSpecialty("全部");

				SpecialtyChannelData channelData1 = new SpecialtyChannelData();
				channelData1.setIndex(1);
				channelData1.setType(0);// 自定义或默认频道
				channelData1.setSpecialty("公司/合伙/企业");

				SpecialtyChannelData channelData2 = new SpecialtyChannelData();
				channelData2.setIndex(2);
				channelData2.setType(0);// 自定义或默认频道
				channelData2.setSpecialty("PE/VC/资本市场");

				SpecialtyChannelData channelData3 = new SpecialtyChannelData();
				channelData3.setIndex(3);
				channelData3.setType(0);// 自定义或默认频道
				channelData3.setSpecialty("证券/期货/信托");

				channelDataList.add(channelData);
				channelDataList.add(channelData1);
				channelDataList.add(channelData2);
				channelDataList.add(channelData3);
			}

			JSONArray jsonArray = new JSONArray();
			for (SpecialtyChannelData channelData : channelDataList) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("si", channelData.getIndex());
					jsonObject.put("sn", channelData.getSpecialty());
					jsonObject.put("check", channelData.isCheck());
					// Every entry is saved with type 0, so a type read from storage does not
					// survive the next save.
					jsonObject.put("type", 0);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			LogUtil.i(TAG, "channel array:" + jsonArray.toString());
			AppConfig.setAppSettingString(getActivity(), "current_channel", jsonArray.toString());
			LogUtil.i(TAG, "cache channel:" + channelDataList.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channelDataList;
	}

	/**
	 * Shows the channel tags in the grid with 更多频道: the given channels (none: those kept in the
	 * settings), then the duty officer (type 1); the channel shown (FEED_TAG) is checked.
	 */
	public void setTagList(ArrayList<SpecialtyChannelData> list) {
		// The caller's list is filled and extended in place, so it also receives the duty entry.
		if (list.isEmpty()) {
			list.addAll(initCurrentChannel());
		}
		// The duty entry has index -1, so it is checked only when FEED_TAG is -1. Its type 1 is
		// what makes a tap on it open a chat.
		SpecialtyChannelData duty = new SpecialtyChannelData(-1, getString(R.string.on_duty), false);
		duty.setType(1);
		list.add(duty);
		// Takes the tag from the shared FEED_TAG, so a channel chosen in another list stays
		// checked here.
		mTagIndex = GreenStoneCircleFragment.FEED_TAG;
		for (SpecialtyChannelData d : list) {
			d.setCheck(d.getIndex() == mTagIndex);
		}
		// The adapter is created once. Later calls replace its contents with clear and appendData.
		if (mFeedTagAdapter == null) {
			mFeedTagAdapter = new FeedTagAdapter(getActivity(), mFeedTagOnClickListener);
			mTagGv.setAdapter(mFeedTagAdapter);
		}
		mFeedTagAdapter.clear();
		mFeedTagAdapter.appendData(list);
		mTagGv.setVisibility(View.VISIBLE);
		mMoreTagTv.setVisibility(View.VISIBLE);
	}

	private void setTagMember() {
		int count = mFeedTagAdapter.getCount();

		// padding of view
		int topMargin = LvshiViewUtils.dip2px(getActivity(), 14);
		// padding of root
		int margin = LvshiViewUtils.dip2px(getActivity(), 20);

		// top, left of child
		int left = margin, top = topMargin;

		// width, height
		int avatarSize = LvshiViewUtils.dip2px(getActivity(), 68);
		int itemHeight = 0;

		// space between item
		int padding = (scrRect.right - margin * 2 - avatarSize * 4) / 3;

		if (1 == count % 4) {
			mTagRl.setPadding(0, 0, 0, 0);
		}

		// add child view by margin params
		for (int i = 0; i < count; i++) {
			View convertView = null;
			if (mTagRl.getChildCount() > i) {
				convertView = mTagRl.getChildAt(i);
			}
			View v = mFeedTagAdapter.getView(i, convertView, mTagRl);

			// init by the item height
			if (itemHeight == 0) {
				// initialize the view
				if (v.getMeasuredHeight() == 0) {
					v.measure(avatarSize, 0);
				}
				itemHeight = v.getMeasuredHeight();
			}

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

			params.leftMargin = left;
			params.topMargin = top;
			params.width = avatarSize;
			params.height = itemHeight;
			v.setLayoutParams(params);

			// calculate position of next child
			if ((i + 1) % 4 == 0) {
				left = margin;
				top += itemHeight + padding;
			} else {
				left += avatarSize + padding;
			}

			if (convertView == null) {
				mTagRl.addView(v);
			}
		}

		// remove extra views
		if (mTagRl.getChildCount() > count) {
			mTagRl.removeViews(count, mTagRl.getChildCount() - count);
		}
	}

	/**
	 * Builds the GET request. Mine mode filters by the circle uri ("f"); other modes use the
	 * shared FEED_TAG ("t") and order ("o"). For example, a refresh sends fid=0; if the last feed
	 * of that ten-row page has id 812, the next load-more sends fid=812.
	 */
	private void loadNetData() {
		String url;
		if (getType() == TYPE_MINE) {
			url = Config.getGreenStoneCircleFeedUrl() + "&f=" + getCircleUri() + "&c=" + count + "&fid="
					+ (isRefresh ? 0 : feedId) + "&it=" + 2 + "&fwa=" + 16;
			Log.e("Tag", "url1---->" + url);
		} else {
			url = Config.getGreenStoneCircleFeedUrl() + "&t=" + GreenStoneCircleFragment.FEED_TAG + "&o=" + order
					+ "&c=" + count + "&fid=" + (isRefresh ? 0 : feedId) + "&it=" + 2 + "&fwa=" + 16;
			Log.e("Tag", "url2---->" + url);
		}
		try {
			HttpManager.getInstance().get(getActivity(), url, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					// The list view is made visible before parsing, so an empty page still hides
					// the empty layout.
					setLoadSusccessView();
					mIsFirst = false;
					LogUtil.i(TAG, "onSuccess");
					Log.e("Tag", "onSuccess:" + json.toString());
					try {
						// A response without "r" or "fl" throws, leaves the list unchanged and
						// only stops the spinners.
						JSONArray flArray = json.getJSONObject("r").getJSONArray("fl");
						List<GreenStoneCircleFeedBean> feedBeanList = new ArrayList<GreenStoneCircleFeedBean>();
						for (int i = 0; i < flArray.length(); i++) {
							JSONObject feedObj = flArray.getJSONObject(i);
							GreenStoneCircleFeedBean feedBean = new GreenStoneCircleFeedBean();
							feedBean.setFeedId(feedObj.optLong("fid"));
							feedBean.setContent(feedObj.optString("content"));
							feedBean.setUri(feedObj.optString("uri"));
							// "is" is stored as the string form of an int, so a missing value
							// becomes "0", which the click handlers treat as a normal feed.
							feedBean.setIs(feedObj.optInt("is") + "");
							feedBean.setSu(feedObj.optString("su"));
							feedBean.setTime(feedObj.optLong("ts"));
							feedBean.setNickName(feedObj.optString("nm"));
							feedBean.setHeadPath(feedObj.optString("p"));
							feedBean.setTitle(feedObj.optString("title"));
							feedBean.setCertifiStatus(feedObj.optInt("sts"));
							feedBean.setLoveStatus(0);
							// The cursor moves to the last feed of every non-empty page. An empty
							// page leaves it where it was.
							if (i == flArray.length() - 1) {
								feedId = feedBean.getFeedId();
							}
							{
								// "il" is read with getJSONArray, so a feed without it throws and
								// the whole page is dropped. "cl" and "rl" are optional.
								JSONArray pictureArray = feedObj.getJSONArray("il");
								ArrayList<String> pictureUris = new ArrayList<String>();
								if (pictureArray.length() > 0) {
									for (int j = 0; j < pictureArray.length(); j++) {
										pictureUris.add(pictureArray.optString(j));
									}
								}

								feedBean.setPictureUrls(pictureUris);
							}

							List<GreenStoneCircleCommentBean> commentBeanList = new ArrayList<GreenStoneCircleCommentBean>();
							if (feedObj.has("cl")) {
								JSONArray commentArray = feedObj.getJSONArray("cl");
								for (int j = 0; j < commentArray.length(); j++) {
									JSONObject commentObj = commentArray.getJSONObject(j);
									GreenStoneCircleCommentBean commentBean = new GreenStoneCircleCommentBean();
									commentBean.setNickName(commentObj.optString("nm"));
									commentBean.setUri(commentObj.optString("uri"));
									commentBean.setTime(commentObj.optLong("ts"));
									commentBean.setContent(commentObj.optString("c"));
									commentBean.setCommentId(commentObj.optLong("cid"));

									commentBean.setDestinationNickName(commentObj.optString("dnm"));
									commentBean.setDestination(commentObj.optLong("d"));
									commentBeanList.add(commentBean);
								}
							}
							List<GreenStoneCircleFeedLoveBean> loveList = new ArrayList<GreenStoneCircleFeedLoveBean>();
							if (feedObj.has("rl")) {
								JSONArray loveArray = feedObj.getJSONArray("rl");
								for (int j = 0; j < loveArray.length(); j++) {
									JSONObject loveObj = loveArray.getJSONObject(j);
									GreenStoneCircleFeedLoveBean loveBean = new GreenStoneCircleFeedLoveBean();
									loveBean.setNickName(loveObj.optString("nm"));
									loveBean.setUri(loveObj.optString("uri"));
									loveList.add(loveBean);
								}
							}
							feedBean.setCommentList(commentBeanList);
							feedBean.setLoveList(loveList);
							feedBeanList.add(feedBean);
						}
						LogUtil.i(TAG, "is refresh :" + isRefresh);
						// A refresh replaces all rows and scrolls to the top. A load-more appends
						// after the current rows.
						if (isRefresh) {
							mListView.setLastRefreshTime(System.currentTimeMillis());
							mFeedAdapter.clear();
							mFeedAdapter.appendData(feedBeanList);
							mListView.setSelection(0);
						} else {
							mFeedAdapter.appendData(feedBeanList);
						}
						// For example, with count 10 a page of 7 rows turns load-more off, and a
						// full page of 10 turns it back on.
						if (feedBeanList.size() < count) {
							mListView.setPullLoadEnable(false);
							mListView.setFooterViewHide();// 隐藏footerview
						} else {
							mListView.setPullLoadEnable(true);
						}
						if (isRefresh) {
							// An empty first page shows a footer message chosen by mode and by
							// whether the circle uri is the current user's.
							if (feedBeanList.size() == 0) {
								mListView.setPullLoadEnable(false);// 禁止上拉加载更多
								if (getType() != TYPE_MINE) {
									mListView.setNoLoadFooterView("当前频道还没有文章", null);
								} else {
									if (AppContext.getCurrentUser().getUri().equals(getCircleUri())) {
										mListView.setNoLoadFooterView("您还没有发表文章，快去绿石圈发表吧", null);
									} else {
										mListView.setNoLoadFooterView("当前用户没有发表文章", null);
									}
								}
							} else {
								if (getType() != TYPE_MINE) {
									// A non-empty refresh replaces the local cache for (order,
									// tag), which initData shows on the next start. Mine-mode
									// feeds are never cached.
									LocalDataManager.getInstance(getActivity()).deleteCircleFeed(order, mTagIndex);
									LocalDataManager.getInstance(getActivity()).insertCircleFeed(feedBeanList, order,
											mTagIndex);
								}

							}
						}
					} catch (JSONException e) {
						stopListViewRequest();
						e.printStackTrace();
					}
					// Stops the spinners and clears isRefresh once the response has been handled.
					stopListViewRequest();
				}

				@Override
				public void onFailure(int code, String description) {
					stopListViewRequest();
					// A code with no known description counts as a network error, which allows a
					// retry. A known code shows the no-data view. Both change the screen only when
					// the list is empty.
					if (TextUtils.isEmpty(ErrorCode.getErrorCodeDescription(code))) {
						// 网络异常
						setloadErrorView();
					} else {
						// 服务器异常
						setLoadNoDataView();
					}
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网络请求异常
	 */
	public void setloadErrorView() {

		// Keeps any rows already shown. The full-screen error appears only when the adapter holds
		// nothing.
		if (mFeedAdapter.getCount() == 0) {
			mIsReloadClickable = true;
			mListView.setVisibility(View.GONE);
			mLoadEmptyRl.setVisibility(View.VISIBLE);
			mLoadEmptyIv.setImageResource(R.drawable.net_load_error);
			mLoadEmptyTv.setText(getResources().getString(R.string.network_request_error));
		}
	}

	/*
	 * 数据为空
	 */

	public void setLoadNoDataView() {

		// Like the error view, but the image and text differ and reload-on-tap is turned off.
		if (mFeedAdapter.getCount() == 0) {
			mIsReloadClickable = false;
			mListView.setVisibility(View.GONE);
			mLoadEmptyRl.setVisibility(View.VISIBLE);
			mLoadEmptyIv.setImageResource(R.drawable.net_no_data);
			mLoadEmptyTv.setText(getResources().getString(R.string.chat_group_no_data));
		}
	}

	/**
	 * 加载成功
	 */
	public void setLoadSusccessView() {
		// Hides the empty layout and shows the list again.
		mListView.setVisibility(View.VISIBLE);
		mLoadEmptyRl.setVisibility(View.GONE);
	}

	/**
	 * Posts the feed id and the like type (1 like, 2 unlike). On success, a like adds the current
	 * user at the head of the list unless already present, and an unlike removes the user's first
	 * entry. Failure code 1031 shows a toast; other failures change nothing.
	 */
	private void requestFeedLove(final int type, final GreenStoneCircleFeedBean feedBean) {
		String url = Config.getPublishCommentFeedUrl();
		try {
			JSONObject params = new JSONObject();
			params.put("fid", feedBean.getFeedId());
			params.put("t", type);
			HttpManager.getInstance().post(getActivity(), url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						List<GreenStoneCircleFeedLoveBean> loveBeans = feedBean.getLoveList();
						if (type == 1) {
							boolean isLoved = false;
							for (int i = 0; i < loveBeans.size(); i++) {
								GreenStoneCircleFeedLoveBean loveBean = loveBeans.get(i);
								if (loveBean.getUri().equals(AppContext.getCurrentUser().getUri())) {
									isLoved = true;
									break;
								}
							}
							if (!isLoved) {
								GreenStoneCircleFeedLoveBean loveBean = new GreenStoneCircleFeedLoveBean();
								loveBean.setNickName(AppContext.getCurrentUser().getName());
								loveBean.setUri(AppContext.getCurrentUser().getUri());
								loveBeans.add(0, loveBean);
								feedBean.setLoveStatus(1);
							}
						} else {
							for (int i = 0; i < loveBeans.size(); i++) {
								GreenStoneCircleFeedLoveBean loveBean = loveBeans.get(i);
								if (loveBean.getUri().equals(AppContext.getCurrentUser().getUri())) {
									loveBeans.remove(loveBean);
									break;
								}
							}
							feedBean.setLoveStatus(2);
						}
						mFeedAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(int code, String description) {
					if (code == 1031) {
						ToastUtils.makeText(getActivity(), "抱歉，该内容已删除", Toast.LENGTH_LONG);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the row only after the server confirms. When that leaves the list empty, a refresh
	 * loads the next feeds or shows the empty footer. Failures are silent.
	 */
	private void requestFeedDelete(final GreenStoneCircleFeedBean feedBean) {
		String url = Config.getDeleteGreenStoneCircleFeedUrl();
		try {
			JSONObject params = new JSONObject();
			params.put("fid", feedBean.getFeedId());
			HttpManager.getInstance().post(getActivity(), url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						Log.v("requestFeedDelete: ", json.toString());
						mFeedAdapter.remove(feedBean);
						if (mFeedAdapter.isEmpty()) {
							onRefresh();
						}
					} catch (Exception e) {

					}
				}

				@Override
				public void onFailure(int code, String description) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts a member list made of hostUri, plus hisUri when it is non-empty, together with the
	 * group type. On success it opens a group chat for the returned "gi" (0 when absent) under the
	 * duty title. Failures are silent.
	 */
	public void createChatGroup(String hostUri, String hisUri, final int type) {
		String url = "http://jlt.app-server.example/exp/CreateGroup.do?v=1.0.0";
		try {
			JSONObject params = new JSONObject();
			ArrayList<String> uriList = new ArrayList<String>();
			uriList.add(hostUri);
			if (!TextUtils.isEmpty(hisUri)) {
				uriList.add(hisUri);
			}
			JSONArray jsonArray = new JSONArray(uriList);
			params.put("ml", jsonArray);
			params.put("t", type);
			HttpManager.getInstance().post(getActivity(), url, params, new IJSONCallback() {

				@Override
				public void onSuccess(JSONObject json) {
					Long groupId = json.optLong("gi");
					Log.v("groupId", String.valueOf(groupId));
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", String.valueOf(groupId));
					intent.putExtra("title", getResources().getString(R.string.on_duty));
					getActivity().startActivity(intent);
				}

				@Override
				public void onFailure(int code, String description) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the user page for id s. On success the web page always opens with s as "uid". On
	 * failure it opens unless the code is 1014, in which case a toast is shown instead.
	 */
	private void getSupport(final String s, GreenStoneCircleFeedBean newsBean) {
		String url = "http://dist.app-server.example/exp/ThirdHomePage.do?" + "ownUri=e" + s + "&ida=" + 0;
		Log.e("Tag", "url-------------->" + url);
		HttpManager.getInstance().getWithNoToast(getActivity(), url, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				Log.e("Tag", "json-------------->" + json.toString());
				errorCodes = 0;
				if (errorCodes != 1014) {
					Intent view = new Intent(getActivity(), ContaWebActivity.class);
					view.putExtra("uid", s);
					getActivity().startActivity(view);
				} else {
					ToastUtils.makeText(getActivity(), "该用户无名片");
				}
			}

			@Override
			public void onFailure(int errorCode, String desc) {
				errorCodes = errorCode;
				if (errorCodes != 1014) {
					Intent view = new Intent(getActivity(), ContaWebActivity.class);
					view.putExtra("uid", s);
					getActivity().startActivity(view);
				} else {
					ToastUtils.makeText(getActivity(), "该用户无名片");
				}
			}
		});
	}

	/**
	 * Drops the first character of the author's uri and passes the rest on as the user id. An
	 * empty uri makes substring throw.
	 */
	private void goUsrInfoActivity(GreenStoneCircleFeedBean newsBean) {
		String uri = newsBean.getUri();
		Log.e("Tag", "uri--->" + uri);
		uri = uri.substring(1, newsBean.getUri().length());
		Log.e("Tag", "uri--->" + uri);
		getSupport(uri, newsBean);
	}

	@Override
	public void onRefresh() {
		LogUtil.i(TAG, "onRefresh");
		isRefresh = true;
		loadNetData();
	}

	@Override
	public void onLoadMore() {
		LogUtil.i(TAG, "onLoadMore");
		isRefresh = false;
		loadNetData();
	}

	/** A feed deleted in its detail (request 33, started on the host activity) reloads the list. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FEED_LIST_GO_FEED_DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
				&& data.getBooleanExtra("deleted", false)) {
			onRefresh();
		}
	}

	private void stopListViewRequest() {
		// Called on every response path. It ends both list spinners and puts isRefresh back to
		// false.
		mListView.stopLoadMore();
		mListView.stopRefresh();
		isRefresh = false;
	}

	/**
	 * Registered with priority 50 for the chat library's new-message broadcast. abortBroadcast
	 * stops lower-priority receivers of the ordered broadcast. When AndroidUtil reports the app is
	 * not in the foreground and getSystemIsMiUi is true, the new-notice flag is set. A message
	 * found by its id is handed to MessageUtil, and the notice header is then rebuilt.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			if (!AndroidUtil.isRunningForeground(context) && AndroidUtil.getSystemIsMiUi()) {
				MessageUtil.IS_HAS_NEW_NOTICE = true;
			}
			String msgid = intent.getStringExtra("msgid");
			LogUtil.e(TAG, "NewMessageBroadcastReceiver onReceive msgid:" + msgid);
			Log.e("Tag", "NewMessageBroadcastReceiver onReceive msgidhhhhhhhh:" + msgid);
			EMMessage message = EMChatManager.getInstance().getMessage(msgid);
			if (message != null) {
				int noticeType = message.getIntAttribute("nt", 0);
				int msgType = message.getIntAttribute("mt", 0);
				Log.e("Tag", "gdffs");
				Log.e("Tag", "message to:" + message.getTo() + " | nt:" + noticeType + " | mt:" + msgType);
				MessageUtil.handlerNewMessage(mActivity, message);
				getCircleNotice();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		// The receiver is registered once and kept until onDestroy, so repeated resumes do not
		// register it twice.
		if (receiver == null) {
			receiver = new NewMessageBroadcastReceiver();
			IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
			filter.setPriority(50);
			getActivity().registerReceiver(receiver, filter);
		}
		if (mFeedAdapter != null) {
			if (OPTION_FEED_BEAN_MAP != null) {
				LogUtil.i(TAG, OPTION_FEED_BEAN_MAP.toString());

				// Iterates over a copy of the adapter list. Every row whose bean is in the map and
				// not marked deleted takes that bean's comment and like lists, and its like status
				// is reset to 0.
				List<GreenStoneCircleFeedBean> mFeedBeans = new ArrayList<GreenStoneCircleFeedBean>();
				mFeedBeans.addAll(mFeedAdapter.getList());
				for (GreenStoneCircleFeedBean feedBean : mFeedBeans) {
					if (OPTION_FEED_BEAN_MAP.get(feedBean.getFeedId()) != null
							&& !OPTION_FEED_BEAN_MAP.get(feedBean.getFeedId()).isDeleted()) {
						feedBean.setCommentList(OPTION_FEED_BEAN_MAP.get(feedBean.getFeedId()).getCommentList());
						feedBean.setLoveList(OPTION_FEED_BEAN_MAP.get(feedBean.getFeedId()).getLoveList());
						feedBean.setLoveStatus(0);
					}
				}
			}

			mFeedAdapter.notifyDataSetChanged();
			// After a new feed has been sent, only a TYPE_NEW list clears the shared flag and
			// reloads from the top.
			if (GreenStoneCircleFragment.IS_SEND_FEED_SUCCESS && getType() == 0) {
				GreenStoneCircleFragment.IS_SEND_FEED_SUCCESS = false;
				mListView.setSelection(0);// 滚动到第一行
				onRefresh();
			}
			getCircleNotice();
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches every click registered in setListener.
		switch (v.getId()) {
		case R.id.circle_new_msg_render_ll:
			goNewCircleMessageActivity();
			break;
		case R.id.custom_head_list_head_more_tag_tv:
			// Opens the channel picker with the indexes of the channels now chosen. It is started
			// on the host activity, so the result goes to the activity with CHANNEL_REQUEST_CODE
			// rather than to this fragment.
			intent = new Intent(getActivity(), SpecialtyChannelActivity.class);
			channelList.clear();
			if (GreenStoneCircleFragment.SPECIALTY_LIST.size() > 0) {
				for (int i = 0; i < GreenStoneCircleFragment.SPECIALTY_LIST.size(); i++) {
					channelList.add(GreenStoneCircleFragment.SPECIALTY_LIST.get(i).getIndex());
				}
			}
			intent.putIntegerArrayListExtra("checkedChannelList", channelList);
			intent.putExtra("which_page", 1);
			getActivity().startActivityForResult(intent, GreenStoneCircleFragment.CHANNEL_REQUEST_CODE);
			break;
		case R.id.custum_my_green_stone_cricle_head_user_head_iv:
			IntentUtils.goAvatarPhotoViewerActivity(getActivity(), 0, getCircleHeadPath());
			break;
		case R.id.fragment_green_stone_circle_load_empty_layout:
			// Reloads only after a network error. After a server-side error the tap is ignored.
			if (mIsReloadClickable) {
				mLoadEmptyRl.setVisibility(View.GONE);
				onRefresh();
			}
			break;
		case R.id.fragment_green_stone_circle_feed_back_iv:
			getActivity().finish();
			break;
		}
	}

	private void goNewCircleMessageActivity() {
		Intent intent = new Intent(getActivity(), NewCircleMessageActivity.class);
		// Uses the feeds cached at start. The local store is queried again only if that field was
		// never set.
		if (feedBeans == null) {
			feedBeans = mLocalDataManager.queryCircleFeedByTypeAndTag(order, mTagIndex);
		}
		intent.putExtra("feedbeans", feedBeans);
		startActivity(intent);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment is shown again and another list has changed the shared FEED_TAG, the
		// check marks are moved to match and page one of that tag is reloaded.
		if (!hidden
				&& mTagIndex != GreenStoneCircleFragment.FEED_TAG) {
			mTagIndex = GreenStoneCircleFragment.FEED_TAG;
			for (int i = 0; i < mFeedTagAdapter.getCount(); i++) {
				((SpecialtyChannelData) mFeedTagAdapter.getList().get(i)).setCheck(false);
				if (mTagIndex == ((SpecialtyChannelData) mFeedTagAdapter.getList().get(i)).getIndex())
					((SpecialtyChannelData) mFeedTagAdapter.getList().get(i)).setCheck(true);
			}
			mFeedTagAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
			onRefresh();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for sharing and for the message receiver, which use it instead of getActivity().
		this.mActivity = activity;
	}
}

/*
 * Renders one chat conversation's EMMessage list as list rows and binds each row. getItemViewType
 * and createViewByMessage pick a row layout from the SDK message type and direction, and for text
 * messages from the integer "mt" attribute, plus the "mm" MIME string when mt is 1. getView reuses
 * or inflates the row, fills a ViewHolder, and draws avatar, sender name, read marks and
 * timestamp, then a handle* method binds the body for that kind. Paid cards look up payment state
 * in the local MessageOrder store, a throttling map and an HTTP status endpoint. Sent messages not
 * yet SUCCESS, FAIL or INPROGRESS are uploaded if needed and posted over HTTP by
 * sendMsgInBackground; clicks go to the hosting activity through IChatActivity.onCommand codes.
 */
package com.quataren.exp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.LatLng;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.base.BaseListAdapter;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.data.PaymentParameter;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.IMDateUtils;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.ParserCustomFileName;
import com.quataren.common.utils.TextUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.activity.AlertDialog;
import com.quataren.exp.activity.ChatActivity;
import com.quataren.exp.autolink.ILinkifyUtil;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.db.MessageOrder;
import com.quataren.exp.fragment.ChatFragment;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.interfaces.IChatActivity;
import com.quataren.exp.listener.VoicePlayClickListener;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.widget.ContentPopup;
import com.quataren.gstonechat.Constant;
import com.quataren.gstonechat.GStoneChatCallback;
import com.quataren.gstonechat.data.OrderInfo;
import com.quataren.gstonechat.util.ChatMessageUtils;
import com.quataren.gstonechat.util.CurrencyUtils;
import com.quataren.gstonechat.util.SmileUtils;
import com.quataren.gstonechat.widget.PayStyleDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示具体消息的adapter
 *
 */
public class MessageAdapter extends BaseListAdapter<EMMessage> {

	private static final String TAG = "MessageAdapter";

	public final static String IMAGE_DIR = "chat/image/";
	public final static String VOICE_DIR = "chat/audio/";
	public final static String VIDEO_DIR = "chat/video";
	
	private LayoutInflater inflater;
	/**
	 * Set from the constructor's Context by a cast. Click handlers also cast it to IChatActivity,
	 * so the adapter only works inside an activity that implements that interface.
	 */
	private Activity activity;

	// 文本
	private static final int MESSAGE_TYPE_RECV_TXT = 0;
	/**
	 * These ids are what getItemViewType returns and what the list uses to recycle rows. Together
	 * with the voice-call pair below they cover every value from 0 to 24 once, which is why
	 * getViewTypeCount returns 25. A new id must stay below that count, or the count must be
	 * raised with it.
	 */
	private static final int MESSAGE_TYPE_SENT_TXT = 1;

	// 图片
	private static final int MESSAGE_TYPE_SENT_IMAGE = 2;
	private static final int MESSAGE_TYPE_RECV_IMAGE = 5;

	// 位置
	private static final int MESSAGE_TYPE_SENT_LOCATION = 3;
	private static final int MESSAGE_TYPE_RECV_LOCATION = 4;

	// 视频
	private static final int MESSAGE_TYPE_SENT_VIDEO = 8;
	private static final int MESSAGE_TYPE_RECV_VIDEO = 9;

	// 文件
	private static final int MESSAGE_TYPE_SENT_FILE = 10;
	private static final int MESSAGE_TYPE_RECV_FILE = 11;

	// 语音
	private static final int MESSAGE_TYPE_SENT_VOICE = 6;
	private static final int MESSAGE_TYPE_RECV_VOICE = 7;

	// 扩展
	private static final int MESSAGE_TYPE_RECV_EX_REPRESENT	= 15;
	private static final int MESSAGE_TYPE_SENT_EX_REPRESENT	= 14;
	private static final int MESSAGE_TYPE_RECV_EX_DRAW	= 17;
	private static final int MESSAGE_TYPE_SENT_EX_DRAW	= 16;
	private static final int MESSAGE_TYPE_RECV_EX_OTHER	= 19;
	private static final int MESSAGE_TYPE_SENT_EX_OTHER	= 18;
	private static final int MESSAGE_TYPE_RECV_TENDER	= 21;
	private static final int MESSAGE_TYPE_SENT_TENDER	= 20;

	private static final int MESSAGE_TYPE_SYSTEM	= 22;

	// 红包/卡券
	private static final int MESSAGE_TYPE_SENT_COUPON = 23;
	private static final int MESSAGE_TYPE_RECV_COUPON = 24;

	/**
	 * Fallback order expiry in milliseconds: 24 * 3600 * 1000 = 86,400,000, one day. The status
	 * callbacks add it to the current time when a message has no "et" attribute. The product fits
	 * in an int, so the int arithmetic does not overflow.
	 */
	private static final long default_expired_time	= 24 * 3600 * 1000;
	
	/**
	 * Bitmap bounds passed to MyFileStorage.getMyImage by showDownloadImageProgress, for both the
	 * cached thumbnail and the one read after download.
	 */
	private static int THUMB_IMG_WIDTH	= 150;
	private static int THUMB_IMG_HEIGHT	= 150;
	
	/**
	 * Maps a payment message id to the wall-clock time, in ms, of the last server answer that said
	 * "not paid". The fee handlers only query the server again after more than 3000 ms have passed
	 * since that entry. A "paid" answer removes the entry.
	 */
	private HashMap<String, Long> unpaid = new HashMap<>();
	
	// 发送语音通话记录
	private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 12;
	// 接收语音通话记录
	private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 13;

	/**
	 * Handed to every VoicePlayClickListener that handleVoiceMessage creates.
	 */
	private String tousername;
	/**
	 * Local paths or remote object names of picture messages. getImageList rebuilds it before the
	 * picture viewer opens, and the whole list goes to onCommand(12) as "photo_path_list".
	 */
	private ArrayList<String> images = new ArrayList<>();

	/**
	 * 消息放大图页面显示图片
	 */
	private ArrayList<EMMessage> mImageList = new ArrayList<>();

	/**
	 * Display names keyed by sender id. getView prefers these over the message's "nm" attribute.
	 * setMemberInfoMap swaps this map and the next two as a set.
	 */
	private HashMap<String, String> mNameMap = new HashMap<>();
	/**
	 * Avatar paths keyed by sender id, turned into a URI by GstoneUtil.getHeadUri. Ids starting
	 * with "c" bypass this map.
	 */
	private HashMap<String, String> mHeadPathMap = new HashMap<>();
	/**
	 * Certification values keyed by sender id. Only the value 2 makes the certification badge
	 * visible on another member's avatar.
	 */
	private HashMap<String, Integer> mCertifyhMap = new HashMap<>();
	
	/**
	 * Ids of messages whose send request is still in flight. sendMsgInBackground returns at once
	 * for an id in this set, so rebinding a row before the response arrives cannot post the same
	 * message twice. The set is cleared by both HTTP callbacks and by updateSendedView.
	 */
	private HashSet<String> mSendMsgIdSet = new HashSet<>();
	/**
	 * The touch listeners set these flags to true, and the long-click handlers in the picture and
	 * file handlers set them back to false.
	 */
	private boolean mClickPicture = false;
	private boolean mClickFile = false;
	private boolean mClickVoice = false;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter. Any
	 * message sent to it just refreshes the list. sendPictureMessage posts a delayed message here
	 * so the row redraws about 2 s after an upload finishes.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			MessageAdapter.this.notifyDataSetChanged();
		}
	};

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. The inflater comes
	 * from the same context, so rows pick up that activity's theme.
	 */
	public MessageAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.activity = (Activity) context;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so an item's id changes whenever messages are inserted above it.
		return position;
	}

	/**
	 * Maps an "mt" value to a view type for the given direction. Example: mt 9 on a received
	 * message gives MESSAGE_TYPE_RECV_EX_REPRESENT (15), and mt 20 gives MESSAGE_TYPE_SYSTEM
	 * whatever the direction. For mt 1 only "image/png" and "image/jpeg" become picture types;
	 * every other MIME, null included, becomes a file type. An unknown mt falls back to a plain
	 * text type. createViewByExMessage, initExHolderView and handleExTextMessage must branch the
	 * same way, or a recycled row gets the wrong holder fields.
	 */
	private int getExItemViewType(int exMsgType, EMMessage message)
	{
		// Every branch below overwrites this initial value, so it never reaches the caller.
		int type	= MESSAGE_TYPE_RECV_IMAGE;
		if(1 == exMsgType)
		{
			String mimeType	= message.getStringAttribute("mm", null);
			if ("image/png".equals(mimeType))
			{
				type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
			}
			else if("image/jpeg".equals(mimeType))
			{
				type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
			}
			else if("application/msword".equals(mimeType))
			{
				type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
			}
			else if("application/pdf".equals(mimeType))
			{
				type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
			}
			else
			{
				type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
			}
		}
		else if(9 == exMsgType) // 服务 
		{
			type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_EX_REPRESENT : MESSAGE_TYPE_SENT_EX_REPRESENT;
		}
		else if(8 == exMsgType)
		{
			type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_EX_DRAW : MESSAGE_TYPE_SENT_EX_DRAW;
		}
		else if(99 == exMsgType)
		{
			type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_EX_OTHER : MESSAGE_TYPE_SENT_EX_OTHER;
		}
		else if (2 == exMsgType) // 标
		{
			type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TENDER : MESSAGE_TYPE_SENT_TENDER;
		}
		else if (12 == exMsgType)
		{
			type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
		}
		else if(20 == exMsgType)//系统消息
		{
			type	= MESSAGE_TYPE_SYSTEM;
		}
		else if(13 == exMsgType) //红包/卡券
		{
			type	= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_COUPON : MESSAGE_TYPE_SENT_COUPON;
		}
		else
		{
			type = message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT : MESSAGE_TYPE_SENT_TXT;
		}
		return type;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Stays -1 for SDK types not listed below. The list framework treats -1 as the type whose
		// views are not recycled.
		int type	= -1;
		EMMessage message = getList().get(position);
		if (message.getType() == EMMessage.Type.TXT) {
			int msg_type = -1;
			try {
				// -1 means the message has no "mt" attribute, so it is treated as an ordinary SDK
				// message.
				msg_type = message.getIntAttribute("mt", -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(-1 != msg_type)
			{
				type = getExItemViewType(msg_type, message);
			}
			else
			{
				try {
					// A message whose "f" attribute equals the current user's URI is turned into a
					// sent message here, before any layout is chosen. getView repeats the same
					// rewrite. Both places have to agree, or the view type and the bound row would
					// disagree about the direction. The change is written onto the shared message
					// object, so it persists.
					String forward = message.getStringAttribute("f", null);
					if (forward != null && forward.equals(AppContext.getCurrentUser().getUri())) {
						message.direct = EMMessage.Direct.SEND;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Ordinary text is split into voice-call records and plain text by the
				// "is_voice_call" flag, and then by direction.
				type = message.getBooleanAttribute("is_voice_call", false) ? 
						message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL
								: MESSAGE_TYPE_SENT_VOICE_CALL
						: message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_TXT
								: MESSAGE_TYPE_SENT_TXT;
			}
		} else if (message.getType() == EMMessage.Type.IMAGE) {
			type= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
		}  else if (message.getType() == EMMessage.Type.LOCATION) {
			type= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_LOCATION : MESSAGE_TYPE_SENT_LOCATION;
		}  else if (message.getType() == EMMessage.Type.VOICE) {
			type= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE : MESSAGE_TYPE_SENT_VOICE;
		}  else if (message.getType() == EMMessage.Type.VIDEO) {
			type= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
		} else if (message.getType() == EMMessage.Type.FILE) {
			type= message.direct == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_FILE : MESSAGE_TYPE_SENT_FILE;
		}
		
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// 25 distinct ids, 0 through 24, are defined above. The list framework requires every id
		// returned by getItemViewType (other than -1) to be below this count.
		return 25;
	}

	/**
	 * Inflates the layout that matches the view type getExItemViewType gives for the same mt and
	 * MIME. For example, mt 12 uses the voice rows and mt 20 the single system row. Because the
	 * parent is null, the layout root's own layout parameters are not applied.
	 */
	private View createViewByExMessage(int exMsgType, EMMessage message)
	{
		View view	= null;
		if (1 == exMsgType)
		{
			String mimeType	= message.getStringAttribute("mm", null);
			if ("image/png".equals(mimeType))
			{
				view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_picture, null)
						: inflater.inflate(R.layout.row_sent_picture, null);
			}
			else if("image/jpeg".equals(mimeType))
			{
				view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_picture, null)
						: inflater.inflate(R.layout.row_sent_picture, null);				
			}
			else if("application/msword".equals(mimeType))
			{
				view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_file_ex, null)
						: inflater.inflate(R.layout.row_sent_file_ex, null);
			}
			else if("application/pdf".equals(mimeType))
			{
				view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_file_ex, null)
						: inflater.inflate(R.layout.row_sent_file_ex, null);
			}
			else
			{
				view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_file_ex, null)
						: inflater.inflate(R.layout.row_sent_file_ex, null);
			}
		}
		else if(2 == exMsgType) // 标
		{
			view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_tender, null)
					: inflater.inflate(R.layout.row_sent_tender, null);
		}
		else if(9 == exMsgType) // 代理
		{
			view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_represent, null)
					: inflater.inflate(R.layout.row_sent_represent, null);
		}
		else if(8 == exMsgType)
		{
			view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_draw, null)
					: inflater.inflate(R.layout.row_sent_draw, null);
		}
		else if(99 == exMsgType)
		{
			view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_service, null)
					: inflater.inflate(R.layout.row_sent_service, null);
		}
		else if(12 == exMsgType)
		{
			view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_voice, null)
					: inflater.inflate(R.layout.row_sent_voice, null);
		}
		else if(20 == exMsgType)//系统消息
		{
			view = inflater.inflate(R.layout.row_system_msg, null);
		}
		else if(13 == exMsgType)
		{
			view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_coupon, null)
					: inflater.inflate(R.layout.row_sent_coupon, null);
		}
		else
		{
			view = message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_message, null)
					: inflater.inflate(R.layout.row_sent_message, null);
		}
		return view;
	}
	
	/**
	 * Extended messages (those with "mt") get the layout for their mt. Any other message gets a
	 * plain text row chosen only by direction.
	 */
	private View createViewByMessage(EMMessage message, int position) {
		message.getType().ordinal();

		int msg_type = -1;
		try {
			msg_type = message.getIntAttribute("mt", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(-1 != msg_type) // 扩展消息类型
		{
			return createViewByExMessage(msg_type, message);
		}
		else
		{
			return message.direct == EMMessage.Direct.RECEIVE ? inflater.inflate(R.layout.row_received_message, null)
					: inflater.inflate(R.layout.row_sent_message, null);
		}
	}

	/**
	 * Finds the child views for the layout createViewByExMessage inflated and stores them in the
	 * holder. An id missing from the layout leaves its field null. Later code checks some fields
	 * for null, such as head_iv and tv_userId, and uses others directly. The surrounding catch
	 * keeps a failed cast from breaking row creation.
	 */
	private void initExHolderView(int exMsgType, EMMessage message, ViewHolder holder,View convertView)
	{
		try {
			holder.head_iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_userhead);
			holder.addCertifyFl = (FrameLayout)convertView.findViewById(R.id.add_certify_fl);
			if(1 == exMsgType)
			{
				String mimeType	= message.getStringAttribute("mm", null);
				if ("image/png".equals(mimeType))
				{
					holder.pictureIv = (SimpleDraweeView) convertView.findViewById(R.id.iv_sendPicture);
					holder.tv = (TextView) convertView.findViewById(R.id.percentage);
					holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);				
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				}
				else if("image/jpeg".equals(mimeType))
				{
					holder.pictureIv = (SimpleDraweeView) convertView.findViewById(R.id.iv_sendPicture);
					holder.tv = (TextView) convertView.findViewById(R.id.percentage);
					holder.pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				}
				else if("application/msword".equals(mimeType))
				{
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);

					holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_svc_title);
					holder.ll_container = (LinearLayout) convertView.findViewById(R.id.lay_container);
					holder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_svc_desc);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				}
				else if("application/pdf".equals(mimeType))
				{
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_svc_title);
					holder.ll_container = (LinearLayout) convertView.findViewById(R.id.lay_container);
					holder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_svc_desc);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				}
				else
				{
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);

					holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_svc_title);
					holder.ll_container = (LinearLayout) convertView.findViewById(R.id.lay_container);
					holder.tv_file_size = (TextView) convertView.findViewById(R.id.tv_svc_desc);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				}
			}
			else if(2 == exMsgType)
			{
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_svc_title);
				holder.ll_container = (LinearLayout) convertView.findViewById(R.id.lay_container);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
			}
			else if(9 == exMsgType)
			{
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_svc_title);
				holder.ll_container = (LinearLayout) convertView.findViewById(R.id.lay_container);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
			}
			else if(8 == exMsgType)
			{
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.tv_file_name = (TextView) convertView.findViewById(R.id.tv_svc_title);
				holder.ll_container = (LinearLayout) convertView.findViewById(R.id.lay_container);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
			}
			else if(99 == exMsgType)
			{
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				holder.ll_container = (LinearLayout) convertView.findViewById(R.id.lay_container);
			}
			else if(12 == exMsgType)
			{
				holder.voiceRl = (RelativeLayout) convertView.findViewById(R.id.lay_chat);
				holder.iv = ((ImageView) convertView.findViewById(R.id.iv_voice));
				holder.head_iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_userhead);
				holder.addCertifyFl = (FrameLayout)convertView.findViewById(R.id.add_certify_fl);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_length);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				holder.iv_read_status = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
			}
			else if(20 == exMsgType)
			{
				holder.tv = (TextView) convertView.findViewById(R.id.item_text);
			}
			else if(13 == exMsgType) //红包/卡券
			{
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				holder.ll_container = (LinearLayout) convertView.findViewById(R.id.lay_container);
			}
			else
			{
				holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);

				// A voice-call text row also binds the call icon, together with the same content
				// text view.
				if (message.getBooleanAttribute("is_voice_call", false)) {
					holder.iv = ((ImageView) convertView.findViewById(R.id.iv_call_icon));
					holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Binds one row. The steps run in order: resolve the sender, create or reuse the holder,
		// set avatar and name, show read marks, bind the body by kind, attach the resend click,
		// then decide whether to show the timestamp. The holder saved in the view's tag is only
		// valid because getItemViewType puts rows with the same layout into the same recycle
		// bucket.
		final EMMessage message = getItem(position);
		LogUtil.i(TAG, "message:" + message.toString());
		
		final EMMessage.ChatType chatType	= message.getChatType();
		LogUtil.i(TAG, "message chatType:" + chatType.toString());
		
		int msg_type = -1;
		try {
			msg_type = message.getIntAttribute("mt", -1);
			LogUtil.i(TAG, "message msg_type:" + msg_type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String from	= message.getFrom();
		// The "nm" attribute falls back to the raw sender id when absent.
		String nickname = message.getStringAttribute("nm", from);
		
		LogUtil.i(TAG, "message from:" + from + " nickname:" + nickname);
		
		// When "f" is present it replaces the sender id used for the avatar, the name label and
		// the profile click below.
		final String forward = message.getStringAttribute("f", null);
		if (forward != null) {
			from = forward;
		}
		if (forward != null && forward.equals(AppContext.getCurrentUser().getUri())) {
			message.direct = EMMessage.Direct.SEND;
		}
		
		if(TextUtils.isEmpty(forward))
		{
			LogUtil.i(TAG, "message from:" + from + " nickname:" + nickname);
		}
		ViewHolder holder	= null;
		final String username	= from;
		// Only a new view gets a fresh holder with looked-up children. A recycled view reuses the
		// holder stored in its tag, so the lookups run once per view, not once per bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createViewByMessage(message, position);

			if(-1 != msg_type) // 扩展消息类型
			{
				initExHolderView(msg_type, message, holder,convertView);
			}
			else if (message.getType() == EMMessage.Type.TXT) {
				try {
					holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_sending);
					holder.staus_iv = (ImageView) convertView.findViewById(R.id.msg_status);
					holder.head_iv = (SimpleDraweeView) convertView.findViewById(R.id.iv_userhead);
					holder.addCertifyFl = (FrameLayout)convertView.findViewById(R.id.add_certify_fl);
					holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					holder.tv_userId = (TextView) convertView.findViewById(R.id.tv_userid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(null != holder.head_iv)
		{
			// The listener is attached again on every bind so that it captures this row's sender,
			// not the one from when the view was first created.
			holder.head_iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IChatActivity CAObject = (IChatActivity) activity;
					IntentUtils.goFriendInfoActivity(activity, username);
				}
			});
		}
		
		if(null != holder.tv_userId)
		{
			if(username.equals(AppContext.getCurrentUser().getUri())){
	        	//因为当登录用户向客户发送了消息时，这条消息的消息体的from字段为客户的id而不是登录用户id
	            holder.tv_userId.setVisibility(View.GONE);
	        }else{
	        	holder.tv_userId.setVisibility(View.VISIBLE);
	        	// Member map name first, then the "nm" attribute, which itself falls back to the
	        	// sender id.
	        	if(!TextUtils.isEmpty(mNameMap.get(username)))
	        	{
	        		holder.tv_userId.setText(mNameMap.get(username));
	        	}
	        	else
	        	{
	        		holder.tv_userId.setText(nickname);
	        	}
	        }
			
		}
		try {
			if(null != holder.head_iv)
			{
				// The badge is hidden first because a recycled row may still show the previous
				// sender's badge.
				holder.addCertifyFl.setVisibility(View.GONE);
				if(username.equals(AppContext.getCurrentUser().getUri()))
				{
					if(AppContext.getCurrentUser().isCertified()){
						holder.addCertifyFl.setVisibility(View.VISIBLE);
					}
					// The avatar is decoded at 100x100. Passing the old controller lets the drawee
					// reuse it when the view is recycled, instead of building a new pipeline each
					// time.
					ImageRequest request = ImageRequestBuilder.newBuilderWithSource(GstoneUtil.getHeadUri(AppContext.getCurrentUser().getAvatarPath()))
			                .setResizeOptions(new ResizeOptions(100, 100))
			                .setLocalThumbnailPreviewsEnabled(true)
			                .build();
			        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
			                .setImageRequest(request)
			                .setOldController(holder.head_iv.getController())
			                .build();
			        holder.head_iv.setController(controller);
			        holder.head_iv.setAspectRatio(1.0f);
				}
				else
				{
					// The null check comes before the comparison because a missing entry would
					// otherwise be unboxed and throw.
					if(null != mCertifyhMap.get(username) && mCertifyhMap.get(username) == 2)
					{
						holder.addCertifyFl.setVisibility(View.VISIBLE);
					}
					Uri pathUri	= GstoneUtil.getHeadUri(mHeadPathMap.get(username));
					// Senders whose id starts with "c" always get "<id>.png" as their avatar,
					// whatever the head-path map holds.
					if(username.startsWith("c"))
					{
						pathUri = GstoneUtil.getHeadUri(username+".png");
					}
					ImageRequest request = ImageRequestBuilder.newBuilderWithSource(pathUri)
			                .setResizeOptions(new ResizeOptions(100, 100))
			                .setLocalThumbnailPreviewsEnabled(true)
			                .build();
			        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
			                .setImageRequest(request)
			                .setOldController(holder.head_iv.getController())
			                .build();
			        holder.head_iv.setController(controller);
			        holder.head_iv.setAspectRatio(1.0f);					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 如果是发送的消息并且不是群聊消息，显示已读textview
		if (message.direct == EMMessage.Direct.SEND && chatType != EMMessage.ChatType.GroupChat) {
			// These are looked up on every bind rather than cached in the holder. Layouts without
			// ack views return null, and the null checks below skip them.
			holder.tv_ack = (TextView) convertView.findViewById(R.id.tv_ack);
			holder.tv_delivered = (TextView) convertView
					.findViewById(R.id.tv_delivered);
			if (holder.tv_ack != null) {
				if (message.isAcked) {
					if (holder.tv_delivered != null) {
						holder.tv_delivered.setVisibility(View.INVISIBLE);
					}
					holder.tv_ack.setVisibility(View.VISIBLE);
				} else {
					holder.tv_ack.setVisibility(View.INVISIBLE);

					if (holder.tv_delivered != null) {
						if (message.isDelivered) {
							holder.tv_delivered.setVisibility(View.VISIBLE);
						} else {
							holder.tv_delivered.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		} else {
			if (message.getType() == EMMessage.Type.TXT || message.getType() == EMMessage.Type.LOCATION) {
				if (message.isAcked) {
					if (chatType == EMMessage.ChatType.GroupChat || message.getBooleanAttribute("is_voice_call", false)){
					} else {
					}
				} else {
					if (chatType == EMMessage.ChatType.GroupChat || message.getBooleanAttribute("is_voice_call", false)){
					} else {
					}
				}
			}
		}

		// 根据消息type显示item
		switch (message.getType()) {
		// Only text-based messages get a body handler. Extended kinds go through
		// handleExTextMessage. Voice-call records get no further binding beyond the common fields.
		case TXT: {
			if(-1 != msg_type) // 扩展消息类型
			{
				// 文本消息
				handleExTextMessage(msg_type, message, holder, position, convertView);
			}
			else
			{
				if (!message.getBooleanAttribute("is_voice_call", false)) {
					// 文本消息
					handleTextMessage(message, holder, position);
				}
			}
			break;
		}
		default:
			// not supported
		}

		// Sent messages, apart from system messages (mt 20), get a tap handler on the status icon.
		// It starts a confirm dialog for the chat fragment with this row's position, and a result
		// comes back under REQUEST_CODE_TEXT only for text-type messages.
		if (message.direct == EMMessage.Direct.SEND && 20 != msg_type) {
			View statusView	= null;
			statusView = convertView.findViewById(R.id.msg_status);
			if(null != statusView)
			{
				statusView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击重发消息，显示弹框
						final IChatActivity CAObject = (IChatActivity) activity;
						final ChatFragment mFragment = CAObject.getFragment();
						final Intent intent = new Intent(activity, AlertDialog.class);
						intent.putExtra("msg", activity.getString(R.string.confirm_resend));
						intent.putExtra("title", activity.getString(R.string.resend));
						intent.putExtra("cancel", true);
						intent.putExtra("position", position);
						if (message.getType() == EMMessage.Type.TXT)
							mFragment.startActivityForResult(intent, Constant.REQUEST_CODE_TEXT);
					}
				});
			}
		}
		// Every layout used here is expected to contain a timestamp view, since it is used without
		// a null check.
		TextView timestamp	= (TextView) convertView.findViewById(R.id.timestamp);
		// 根据上一全消息时间显示时间戳
		if (position == 0) {
			timestamp.setText(IMDateUtils.getTimestampString(new Date(message.getMsgTime())));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			// 两条消息时间离得如果稍长
			if (IMDateUtils.isCloseEnough(message.getMsgTime(), getList().get(position - 1).getMsgTime())) {
				timestamp.setVisibility(View.GONE);
			} else {
				timestamp.setText(IMDateUtils.getTimestampString(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * Dispatches on the same mt values as getExItemViewType. For mt 1, png and jpeg go to the
	 * picture handler and any other MIME to the file handler. An unknown mt is bound as plain
	 * text.
	 */
	private void handleExTextMessage(int exMsgType, EMMessage message, ViewHolder holder, int position, View convertView)
	{
		if(1 == exMsgType)
		{
			String mimeType	= message.getStringAttribute("mm", null);
			if ("image/png".equals(mimeType))
			{
				handleImageMessage(message, holder, position, convertView);
			}
			else if("image/jpeg".equals(mimeType))
			{
				handleImageMessage(message, holder, position, convertView);
			}
			else 
			{
				handleFileExMessage(message, holder, position, convertView, mimeType);
			}
		}
		else if(2 == exMsgType)
		{
			handleExTenderMessage(message, holder, position, convertView);
		}
		else if(9 == exMsgType)
		{
			handleExRepresentMessage(message, holder, position, convertView);
		}
		else if(8 == exMsgType)
		{
			handleExDrawMessage(message, holder, position, convertView);
		}
		else if(99 == exMsgType)
		{
			handleExOtherMessage(message, holder, position, convertView);
		}
		else if(12 == exMsgType)
		{
			handleVoiceMessage(message, holder, position, convertView);
		}
		else if(20 == exMsgType)
		{
			handleSystemMessage(message, holder, position, convertView);
		}
		else if(13 == exMsgType)
		{
			handleExCouponMessage(message, holder, position, convertView);
		}
		else
		{
			handleTextMessage(message, holder, position);
		}
	}
	
	/**
	 * 文本消息
	 *
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleTextMessage(final EMMessage message, ViewHolder holder, final int position) {
		// The body must be a TextMessageBody, or the cast throws. Links are made clickable after
		// the text is set, because setting the text again would drop them.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		holder.tv.setText(txtBody.getMessage());
		ILinkifyUtil.addLinks(holder.tv, Linkify.ALL);

		// ACTION_DOWN stores the raw screen point in this array, which the long-click handler
		// shares. The touch listener returns false so that click and long-click detection still
		// run. The long-click returns true to consume the event, so no click follows the popup.
		final int[]	touchPosition = new int[2];
		holder.tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchPosition[0] = (int) event.getRawX();
					touchPosition[1] = (int) event.getRawY();
					Log.i("touchpos", "x" + event.getRawX() + "y" + event.getRawY());
				}
				return false;
			}
		});
		holder.tv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mIsOnLongClick) {
					Intent data = null;
					data = new Intent();
					data.putExtra("position", position);
					data.putExtra("type", EMMessage.Type.TXT.ordinal());

					ContentPopup popupWin = new ContentPopup(activity, holder.tv,data);
					popupWin.showPopupwindow(touchPosition);
				}
				return true;
			}
		});
		
		setMessageStatus(message, holder);
	}

	/**
	 * 图片消息
	 *
	 * @param message
	 * @param holder
	 * @param position
	 */
	private void handleImageMessage(final EMMessage message, ViewHolder holder, final int position, View convertView) {
		LogUtil.i(TAG, "image url: handleImageMessage");

		// "on" is the remote object name and "file" the local path. Both go to showImageView,
		// which prefers the local file when it exists.
		final String objectName	= message.getStringAttribute("on", null);
		final String filename	= message.getStringAttribute("file", null);

		final int[] touchPosition	= new int[2];
		holder.pb.setTag(position);
		
		holder.pictureIv.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mClickPicture = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchPosition[0] = (int) event.getRawX();
					touchPosition[1] = (int) event.getRawY();
					Log.i("touchpos", "x" + event.getRawX() + "y" + event.getRawY());
				}
				return false;
			}
		});
		holder.pictureIv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mIsOnLongClick) {
					Intent data = null;
					data = new Intent();
					data.putExtra("position", position);
					data.putExtra("type", EMMessage.Type.IMAGE.ordinal());
					ContentPopup popupWin = new ContentPopup(activity, holder.pictureIv, data);
					popupWin.showPopupwindow2(touchPosition);
				}
				mClickPicture = false;
				return true;
			}
		});
		
		// Received pictures never show upload progress. Sent pictures show it according to their
		// status.
		if (message.direct == EMMessage.Direct.RECEIVE) {
			LogUtil.i(TAG, "image url: net message.direct == EMMessage.Direct.RECEIVE");

			holder.pb.setVisibility(View.GONE);
			holder.tv.setVisibility(View.GONE);
			showImageView(holder.pictureIv, filename, objectName, message, position);
		} else {
			LogUtil.i(TAG, "image url: net");
			showImageView(holder.pictureIv, filename, objectName, message, position);
			LogUtil.i("TASK", "message.status=====" + message.status);
			try {
				switch (message.status) {
				case SUCCESS:
					holder.pb.setVisibility(View.GONE);
					holder.tv.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.pb.setVisibility(View.GONE);
					holder.tv.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.staus_iv.setVisibility(View.GONE);
					holder.pb.setVisibility(View.VISIBLE);
					holder.tv.setVisibility(View.VISIBLE);
					break;
				// A sent picture that is not yet SUCCESS, FAIL or INPROGRESS starts its upload on
				// this bind. sendPictureMessage then posts the message once the upload finishes.
				default:
					LogUtil.i("TASK", "-----sendPictureMessage>>>------");
					sendPictureMessage(message, holder);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleVoiceMessage(EMMessage message, ViewHolder holder, int position, View convertView)
	{
		LogUtil.i(TAG, "handleVoiceMessage handleVoiceMessage: handleVoiceMessage");
		try {
			// The "d" attribute is shown with a trailing quote mark; for example, d = 5 is shown
			// as 5".
			holder.tv.setText(message.getIntAttribute("d", 0) + "\"");
			holder.voiceRl.setOnClickListener(new VoicePlayClickListener(message, holder.iv, holder.iv_read_status, this, activity, tousername));
			// The animated icon is shown only when this message id matches the activity's current
			// playing id and playback is active. Otherwise the static icon for the direction is
			// set, which also resets a recycled row that was animating.
			if (((IChatActivity)activity).getPlayMsgId() != null 
					&& ((IChatActivity)activity).getPlayMsgId().equals(message.getMsgId()) && VoicePlayClickListener.isPlaying) {
				if (message.direct == EMMessage.Direct.RECEIVE) {
					holder.iv.setImageResource(R.drawable.voice_from_icon);
				} else {
					holder.iv.setImageResource(R.drawable.voice_to_icon);
				}
				AnimationDrawable voiceAnimation = (AnimationDrawable) holder.iv.getDrawable();
				voiceAnimation.start();
			} else {
				if (message.direct == EMMessage.Direct.RECEIVE) {
					holder.iv.setImageResource(R.drawable.chatfrom_voice_playing);
				} else {
					holder.iv.setImageResource(R.drawable.chatto_voice_playing);
				}
			}
			
			String objectName = message.getStringAttribute("on", "");
			String filename = message.getStringAttribute("localPath", "");

			LogUtil.i(TAG, "handleVoiceMessage objectname: " + objectName + " | status:" + message.status);

			// The local file comes from "localPath". A missing path gives an empty name and a file
			// that does not exist.
			File file = new File(filename);

			// With no local file, a message still in CREATE is left alone. Any other message is
			// looked up in local storage by object name. If it is still missing, the status
			// becomes INPROGRESS and a download starts. A successful download sets SUCCESS and
			// refreshes the list, so the next bind finds the file. A failed download only hides
			// the spinner, and the status stays INPROGRESS.
			if (!file.exists()) {
				if (message.status == EMMessage.Status.CREATE) {

				} else {
					file=null;
					try {
						file = MyFileStorage.getMyFile(activity, objectName);
						LogUtil.i(TAG, "MyFileStorage.getMyFile(context, objectName) ");
					} catch (IOException e) {
						e.printStackTrace();
						LogUtil.i(TAG, "MyFileStorage.getMyFile IOException ");
					}
					if (file==null||!file.exists())
					{
						message.status	= EMMessage.Status.INPROGRESS;
					}

					LogUtil.i(TAG, "handleVoiceMessage objectname: " + objectName + " | status2:" + message.status);
					if (message.status == EMMessage.Status.INPROGRESS) {
						holder.pb.setVisibility(View.VISIBLE);
						System.err.println("!!!! back receive");
						try {
							MyFileStorage.downloadFile(activity, objectName, new SaveCallback() {
								@Override
								public void onSuccess(String arg0) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											message.status	= EMMessage.Status.SUCCESS;
											holder.pb.setVisibility(View.INVISIBLE);
											notifyDataSetChanged();
											LogUtil.i(TAG, "downloadFile objectname: " + message.getStringAttribute("on", "") + " | status3:"
													+ message.status);
										}
									});
								}

								@Override
								public void onProgress(String arg0, int arg1, int arg2) {
									LogUtil.i(TAG, "downloadFile onProgress: " + message.getStringAttribute("on", "") + " | status3:" + message.status);
								}

								@Override
								public void onFailure(String arg0, OSSException arg1) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LogUtil.i(TAG, "downloadFile onFailure: " + message.getStringAttribute("on", "") + " | status3:"
													+ message.status);
											holder.pb.setVisibility(View.INVISIBLE);
										}
									});
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						holder.pb.setVisibility(View.INVISIBLE);
					}
				}
			}

			// The unread mark follows the SDK listened flag and is set on every bind, because
			// recycled rows keep the old visibility.
			if (message.direct == EMMessage.Direct.RECEIVE) {
				if (message.isListened()) {
					// 隐藏语音未听标志
					holder.iv_read_status.setVisibility(View.INVISIBLE);
				} else {
					holder.iv_read_status.setVisibility(View.VISIBLE);
				}
				System.err.println("it is receive msg");
			} else {
				switch (message.status) {
				case SUCCESS:
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.pb.setVisibility(View.VISIBLE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				// This branch only runs for statuses outside SUCCESS, FAIL and INPROGRESS. If the
				// local file exists, the status becomes INPROGRESS before the upload, so a rebind
				// while uploading takes the INPROGRESS branch instead of uploading again. On
				// success the returned object name is stored as "on" before the message is posted.
				// On failure the status becomes FAIL, and updateSendedView saves it and shows a
				// toast.
				default:
					try {
						File file1=new File(message.getStringAttribute("localPath", ""));
						if (file1.exists()){
							message.status = EMMessage.Status.INPROGRESS;
							MyFileStorage.uploadFile(activity, message.getStringAttribute("localPath", ""), new SaveCallback() {								
								@Override
								public void onSuccess(String arg0) {
									LogUtil.i(TAG, "uploadFile onSuccess: " + message.getStringAttribute("on", "") + " | status3:" + message.status);
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											message.setAttribute("on", arg0);
											sendMsgInBackground(message, holder);
										}
									});
								}

								@Override
								public void onProgress(String arg0, int arg1, int arg2) {
									LogUtil.i(TAG, "uploadFile onProgress: " + message.getStringAttribute("on", "") + " | status3:" + message.status);

								}

								@Override
								public void onFailure(String arg0, OSSException arg1) {
									LogUtil.i(TAG, "uploadFile onFailure: " + message.getStringAttribute("on", "") + " | status3:" + message.status);
									message.status = EMMessage.Status.FAIL;
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LogUtil.i("MessageAdapterpicture", "uploadDocument onFailure");
											holder.pb.setVisibility(View.GONE);
											updateSendedView(message, holder);
										}
									});
								}
							});

						}
					} catch (IOException e) {
						e.printStackTrace();
						message.status = EMMessage.Status.FAIL;
					} catch (OSSException e){
						e.printStackTrace();
						message.status = EMMessage.Status.FAIL;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 文件消息
	 * 
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 * @param mimeType
	 */
	private void handleFileExMessage(final EMMessage message, ViewHolder holder, final int position, View convertView, String mimeType) {
		try {
			LogUtil.i(TAG, "handleFileExMessage");
			
			// "fn" is the name shown on the card. The icon and size come from the object name
			// "on".
			final String filename	= message.getStringAttribute("fn", "");
			final String docName	= message.getStringAttribute("on", "");
			//获取文件后缀名
			String fileSuffixName = "";
			// The suffix is the text after the last dot, and only when the dot is not the first
			// character; for example, "x/report.docx" gives "docx". The comparison is
			// case-sensitive, so "PDF" gets the generic file icon.
			if(docName.lastIndexOf('.')>0){
				fileSuffixName = docName.substring(docName.lastIndexOf('.')+1);
			}
			int resId;
			if("doc".equals(fileSuffixName) || "docx".equals(fileSuffixName)){
				if (message.direct == EMMessage.Direct.SEND){
					resId = R.drawable.chat_to_word;
				}else{
					resId = R.drawable.chat_from_word;
				}
			}else if("xls".equals(fileSuffixName)||"xlsx".equals(fileSuffixName)){
				if (message.direct == EMMessage.Direct.SEND){
					resId = R.drawable.chat_to_excel;
				}else{
					resId = R.drawable.chat_from_excel;
				}
			}else if("ppt".equals(fileSuffixName)||"pptx".equals(fileSuffixName)){
				if (message.direct == EMMessage.Direct.SEND){
					resId = R.drawable.chat_to_ppt;
				}else{
					resId = R.drawable.chat_from_ppt;
				}
			}else if("pdf".equals(fileSuffixName)||"pdf".equals(fileSuffixName)){
				if (message.direct == EMMessage.Direct.SEND){
					resId = R.drawable.chat_to_pdf;
				}else{
					resId = R.drawable.chat_from_pdf;
				}
			}else{
				if (message.direct == EMMessage.Direct.SEND){
					resId = R.drawable.chat_to_file;
				}else{
					resId = R.drawable.chat_from_file;
				}
			}
			holder.ll_container.setBackgroundResource(resId);
			
			final int[]	touchPosition = new int[2];
			holder.ll_container.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mClickFile = true;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchPosition[0] = (int) event.getRawX();
						touchPosition[1] = (int) event.getRawY();
						Log.i("touchpos", "x" + event.getRawX() + "y" + event.getRawY());
					}
					return false;
				}
			});
		
			// Taps are throttled by isCanClick. An accepted tap sends command 11 with the name,
			// object name, "bdid", "bdt" and open = true.
			holder.ll_container.setOnClickListener(new OnClickListener() {
					
				@Override
				public void onClick(View v) {
					if(isCanClick())
					{
					   String objectName = message.getStringAttribute("on", "");
						String filename = message.getStringAttribute("fn", "");
						String didt = message.getStringAttribute("bdid", "");
						String bdt = message.getStringAttribute("bdt", "");
	
						IChatActivity CAObject = (IChatActivity) activity;
						Intent data = new Intent();
						data.putExtra("filename", filename);
						data.putExtra("name", objectName);
						data.putExtra("bdid", didt);
						data.putExtra("bdt", bdt);
						data.putExtra("open", true);
						CAObject.onCommand(11, data);
					}	
				}
			});

			holder.ll_container.setOnLongClickListener(new OnLongClickListener() {
	
					@Override
					public boolean onLongClick(View v) {
					if (mIsOnLongClick) {
						String objectName = message.getStringAttribute("on", "");
						String filename = message.getStringAttribute("fn", "");
	
						Intent data = null;
						data = new Intent();
						data.putExtra("filename", filename);
						data.putExtra("name", objectName);
						data.putExtra("position", position);
						data.putExtra("type", EMMessage.Type.FILE.ordinal());
						ContentPopup popupWin = new ContentPopup(activity, holder.ll_container, data);
						popupWin.showPopupwindow(touchPosition);
						Log.e("MessageAdapter", "1docName=" + objectName + "\nfilename=" + filename);
						}
						mClickFile = false;
						return true;
					}
				});
				
			holder.tv_file_name.setText(filename);
			// The size label is derived from the object name by ParserCustomFileName. When the
			// name is empty the label is not set, so a recycled row keeps its old text.
			if (docName != null && !docName.equals("")) {
				holder.tv_file_size.setText(new ParserCustomFileName(docName).getFileSizeWithUnit());
			}
			
			setMessageStatus(message, holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tender card shows the "tn" attribute. Its view button sends command 21 with the message
	 * id, the "ti" id (0 when absent) and the name.
	 */
	private void handleExTenderMessage(EMMessage message, ViewHolder holder, int position, View convertView)
	{
		TextView tvView	= (TextView) holder.ll_container.findViewById(R.id.tv_view);
		tvView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IChatActivity CAObject = (IChatActivity) activity;
				final int tenderId	= message.getIntAttribute("ti", 0);
				final String tenderName	= message.getStringAttribute("tn", "");
				Intent data = new Intent();
				data.putExtra("msgId", message.getMsgId());
				data.putExtra("tenderId", tenderId);
				data.putExtra("tenderName", tenderName);
				CAObject.onCommand(21, data);			}
		});
		holder.tv_file_name.setText(message.getStringAttribute("tn", ""));
		setMessageStatus(message, holder);
	}
	
	/**
	 * Decides whether a type-1 coupon is paid, using "paid" values 1 (paid), -1 (not paid) and 0
	 * (unknown, ask the server). The message's own "paid" attribute wins when it is 1; otherwise
	 * the local MessageOrder cache is checked. A -1 answer is reused for 3000 ms after the last
	 * unpaid answer. Example: unpaid[id] = t; a bind at t + 2000 keeps -1 and sends no request,
	 * while a bind at t + 3500 resets the entry to now and queries again.
	 */
	private void handleActiveFeeItem(final ViewHolder holder, final EMMessage message,final View vPay)
	{
		final String msgId	= message.getStringAttribute("mi", message.getMsgId());
		final String destId	= message.getStringAttribute("du", "");
		vPay.setVisibility(View.GONE);
		try {
			int paid = message.getIntAttribute("paid", 0);
			LogUtil.i("MessageAdapter", "handleActiveFeeItem paid old: " + paid);
			if (1 != paid) {
				MessageOrder dao	= new MessageOrder();
				OrderInfo item = dao.get(activity, AppContext.getCurrentUser().getUid(), msgId);
				if (null != item) {
					paid = item.getStatus();
					long expetime = item.getExpiredtime();
					
					message.setAttribute("paid", paid);
				}
			}

			// Paid coupons disable the card container. The pay button was already hidden at the
			// start of this method.
			if (1 == paid) {
				holder.ll_container.setEnabled(false);
				if (message.direct == EMMessage.Direct.RECEIVE) {
					vPay.setVisibility(View.GONE);
				}
			} else if (-1 == paid) {
				if(unpaid.containsKey(msgId))
				{
					long current = new Date().getTime();
					
					if(current - unpaid.get(msgId) > 3000)
					{
						paid = 0;
						unpaid.put(msgId, new Date().getTime());
					}
				}
				else
				{
					paid = 0;
				}
				// The pay button is shown only on received cards whose "du" attribute equals the
				// current user's URI.
				if(message.direct == EMMessage.Direct.RECEIVE && AppContext.getCurrentUser().getUri().equals(destId))
				{
					vPay.setVisibility(View.VISIBLE);
					vPay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						int mt = message.getIntAttribute("mt", 0);
						// "f" falls back to the sender id. The destination id below is this value
						// without its first character.
						final String forward = message.getStringAttribute("f", message.getFrom());
						
							System.out.println("forward="+forward);
						IChatActivity CAObject = (IChatActivity) activity;
							String serviceName = "";
							String fee = "";
							boolean activate = false;
							Intent data = new Intent();

							// Each mt reads its name and fee from its own attributes. Only mt 13
							// sets activate, and it uses "n" and "af" instead of "p".
							switch (mt) {
							case 8:
								serviceName = message.getStringAttribute("fn", "");
								fee = message.getStringAttribute("p", "0");
								break;

							case 9:
								serviceName = message.getStringAttribute("cn", "");
								fee = message.getStringAttribute("p", "0");
								break;
							case 13:
								{
									Log.v("coupon_msg", message.toString());
									activate = true;
									serviceName = message.getStringAttribute("n", "");
									fee = message.getStringAttribute("af", "0");
									activate = true;
								}
								break;
							case 99:
								serviceName = message.getStringAttribute("sn", "");
								fee = message.getStringAttribute("p", "0");
								break;
							default:
								break;
							}

							data.putExtra("msgId", msgId);
							data.putExtra("couponID", msgId);
							data.putExtra("svcName", serviceName);
							data.putExtra("tradeType", 14);
							data.putExtra("destId", forward.substring(1));
							data.putExtra("to", message.getTo());
							data.putExtra("fee", fee);
							data.putExtra("activate", activate);
							CAObject.onCommand(99, data);
						}
					});		
				}
			}

			LogUtil.i("MessageAdapter", "handleActiveFeeItem paid new: " + paid);
			// The request body is {"mi": [msgId]}. The status is the "s" field of the first
			// element of the response's "s" array.
			if (paid == 0) {
				JSONObject json = new JSONObject();
				JSONArray arr = new JSONArray();
				arr.put(msgId);
				json.put("mi", arr);

				String url = Config.getTraeStatusUrl();
				HttpManager.getInstance().postWithNoToast(activity, url, json, new IJSONCallback() {

					@Override
					public void onFailure(int errorCode, String description) {
						
					}

					@Override
					public void onSuccess(JSONObject json) {
						try {
							int status = json.getJSONArray("s").getJSONObject(0).getInt("s");

							OrderInfo item = new OrderInfo();
							item.setMsgId(msgId);
							// Status 0 and 6 both count as paid and are cached as 1. Any other
							// value is cached as -1, with expiry "et" or now plus one day.
							item.setStatus((0 == status || 6 == status) ? 1 : -1);
							String expiredtime = message.getStringAttribute("et", String.valueOf(new Date().getTime() + default_expired_time));
							item.setExpiredtime(Long.parseLong(expiredtime));
							MessageOrder dao = new MessageOrder();
							dao.add(activity, AppContext.getCurrentUser().getUid(), item);
						} catch (Exception e) {
							e.printStackTrace();
						} 
						
						try {
							int status = json.getJSONArray("s").getJSONObject(0).getInt("s");
							// The pay button's tag holds the message id it was last bound to. A
							// response for a row that has since been recycled to another message
							// changes only the message attributes and the unpaid map, not the
							// visible views.
							boolean sameCard = msgId.equals(vPay.getTag());
							if (0 == status || 6 == status) {
								unpaid.remove(msgId);
								message.setAttribute("paid", 1);
								if (sameCard && message.direct == EMMessage.Direct.RECEIVE) {
									vPay.setVisibility(View.GONE);
								}
								if (sameCard) {
									holder.ll_container.setEnabled(false);
								}
							} else {
								unpaid.put(msgId, new Date().getTime());
								message.setAttribute("paid", -1);
								
								if(sameCard && message.direct == EMMessage.Direct.RECEIVE && AppContext.getCurrentUser().getUri().equals(destId))
								{
									vPay.setVisibility(View.VISIBLE);
									vPay.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
										int mt = message.getIntAttribute("mt", 0);
										final String forward = message.getStringAttribute("f", message.getFrom());
										
											System.out.println("forward="+forward);
										IChatActivity CAObject = (IChatActivity) activity;
											String serviceName = "";
											String fee = "";
											boolean activate = false;
											Intent data = new Intent();

											switch (mt) {
											case 8:
												serviceName = message.getStringAttribute("fn", "");
												fee = message.getStringAttribute("p", "0");
												break;

											case 9:
												serviceName = message.getStringAttribute("cn", "");
												fee = message.getStringAttribute("p", "0");
												break;
											case 13:
												serviceName = message.getStringAttribute("n", "");
												fee = message.getStringAttribute("af", "0");
												activate = true;
												break;
											case 99:
												serviceName = message.getStringAttribute("sn", "");
												fee = message.getStringAttribute("p", "0");
												break;
												
											default:
												break;
											}

											data.putExtra("msgId", msgId);
											data.putExtra("couponID", msgId);
											data.putExtra("svcName", serviceName);
											data.putExtra("tradeType", 14);
											data.putExtra("destId", forward.substring(1));
											data.putExtra("to", message.getTo());
											data.putExtra("fee", fee);
											data.putExtra("activate", activate);
											CAObject.onCommand(99, data);
										}
									});		
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// The tag is set after the request starts, so the callback compares against the id
				// of the latest bind.
				vPay.setTag(msgId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The same paid/unpaid/unknown logic as handleActiveFeeItem, for service, draw and other
	 * cards. It restyles the status label and the fee instead of toggling a pay button. The card
	 * starts in the unpaid style with no click listener, because a recycled container may still
	 * carry the previous card's style and listener.
	 */
	private void handleFeePaidItem(final EMMessage message, final ViewHolder holder) {
		setPayCardUnPaid(holder);
		final TextMessageBody txtBody = (TextMessageBody) message.getBody();
		holder.ll_container.setOnClickListener(null);
		try {
			final String msgId = message.getStringAttribute("mi", message.getMsgId());
			LogUtil.i("MessageAdapter", " msgid: " + msgId);
			int paid = message.getIntAttribute("paid", 0);
			LogUtil.i("MessageAdapter", "handleFeePaidItem paid old: " + paid);
			if (1 != paid) {
				MessageOrder dao = new MessageOrder();
				OrderInfo item = dao.get(activity, AppContext.getCurrentUser().getUid(), msgId);
				if (null != item) {
					paid = item.getStatus();
					long expetime = item.getExpiredtime();
					
					message.setAttribute("paid", paid);
				}
			}

			if (1 == paid) {
				setPayCardPaid(holder);
			} else if (-1 == paid) {
				setPayCardUnPaid(holder);
				if(unpaid.containsKey(msgId))
				{
					long current = new Date().getTime();
					
					if(current - unpaid.get(msgId) > 3000)
					{
						paid = 0;
						unpaid.put(msgId, new Date().getTime());
					}
					else
					{
						// Within 3000 ms of the last unpaid answer, the cached state is reused and
						// the pay click is attached without a server call.
						setCardStatus(message, holder, txtBody, msgId);
					}
				}
				else
				{
					paid = 0;
				}
			}

			LogUtil.i("MessageAdapter", "handleFeePaidItem paid new: " + paid);
			if (paid == 0) {
				getPayStatus(message, holder, txtBody, msgId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Posts {"mi": [msgId]} to the trade status URL and then tags the container with msgId. The
	 * response is only applied if the container still carries that tag, which ignores answers for
	 * rows that were rebound meanwhile. Failures do nothing, so the card keeps the unpaid style
	 * with no pay click.
	 */
	private void getPayStatus(final EMMessage message, final ViewHolder holder, final TextMessageBody txtBody, final String msgId)
			throws JSONException, UnsupportedEncodingException {
		JSONObject json = new JSONObject();
		JSONArray arr = new JSONArray();
		arr.put(msgId);
		json.put("mi", arr);

		String url = Config.getTraeStatusUrl();
		HttpManager.getInstance().postWithNoToast(activity, url, json, new IJSONCallback() {

			@Override
			public void onFailure(int errorCode, String description) {
				
			}

			@Override
			public void onSuccess(JSONObject json) {
				try {
					String tag = (String) holder.ll_container.getTag();
					if (tag.equals(msgId)) {
						int status = json.getJSONArray("s").getJSONObject(0).getInt("s");

						OrderInfo item = new OrderInfo();
						item.setMsgId(msgId);
						// Status 0 or 6 is saved as paid (1) and anything else as -1. The expiry
						// comes from "et" or defaults to now plus one day.
						item.setStatus((0 == status || 6 == status) ? 1 : -1);
						String expiredtime = message.getStringAttribute("et", String.valueOf(new Date().getTime() + default_expired_time));
						item.setExpiredtime(Long.parseLong(expiredtime));
						MessageOrder dao = new MessageOrder();
						try {
							dao.add(activity, AppContext.getCurrentUser().getUid(), item);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (0 == status || 6 == status) {
							unpaid.remove(msgId);
							message.setAttribute("paid", 1);
							setPayCardPaid(holder);
						} else {
							unpaid.put(msgId, new Date().getTime());
							message.setAttribute("paid", -1);
							setCardStatus(message, holder, txtBody, msgId);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		holder.ll_container.setTag(msgId);
	}
	
	/**
	 * Only received cards get a pay click, and only when the current user's type is 0. Other users
	 * just see the unpaid style.
	 */
	private void setCardStatus(final EMMessage message, final ViewHolder holder, final TextMessageBody txtBody, final String msgId) {
		setPayCardUnPaid(holder);
		if (message.direct == EMMessage.Direct.RECEIVE && AppContext.getCurrentUser().getUserType() == 0) {
			holder.ll_container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setPayClick(message, txtBody, msgId);
				}
			});
		}
	}
	
	/**
	 * Builds a PaymentParameter and hands it to the activity as command 99. The destination id is
	 * "f" (or the sender id) without its first character, parsed as an int; for example, "x42"
	 * gives 42. The fee is "p" parsed as a float, and a non-numeric value throws
	 * NumberFormatException. mt values other than 8, 9 and 99 leave the service name empty.
	 */
	private void setPayClick(EMMessage message, TextMessageBody txtBody, String msgId) {
		int mt = message.getIntAttribute("mt", 0);
		int tradeType = 99;
		final String forward = message.getStringAttribute("f", message.getFrom());
		
		IChatActivity CAObject = (IChatActivity) activity;
		String serviceName = "";
		switch (mt) {

		case 8:
			
			serviceName = message.getStringAttribute("fn", "");
			break;

		case 9:
			
			serviceName = message.getStringAttribute("cn", "");
			break;
		case 99:
			
			serviceName = message.getStringAttribute("sn", "");
			break;
		default:
			break;
		}

		Intent data = new Intent();

		PaymentParameter parameter = new PaymentParameter();
		parameter.setMsgID(msgId);
		parameter.setServiceName(serviceName);
		parameter.setTradeType(tradeType);
		parameter.setDestinationID(Integer.parseInt(forward.substring(1)));
		parameter.setChatGroupId(message.getTo());
		parameter.setFee(Float.parseFloat(message.getStringAttribute("p", "0")));
		parameter.setDescription(txtBody.getMessage());
		parameter.setDestinationType(2);

		data.putExtra("payment_parameter", parameter);
		CAObject.onCommand(99, data);
	}
	/**
	 * 展示服务卡片
	 *
	 * @param message
	 * @param holder
	 */
	private void handleExRepresentMessage(EMMessage message, ViewHolder holder, int position, View convertView) {
		// Service card. handleFeePaidItem runs before the texts are filled in, and its status
		// request may return later and restyle the fee view. A "pt" value of 2 selects the second
		// pay-flow label; any other value, including a missing one, keeps the first. The fee "p"
		// is parsed as a float and formatted by CurrencyUtils.
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		// 设置内容
		TextView tvSvcTitle = (TextView) holder.ll_container.findViewById(R.id.tv_svc_title);
		TextView tvSvcName = (TextView) holder.ll_container.findViewById(R.id.tv_svc_name);
		TextView tvPay = (TextView) holder.ll_container.findViewById(R.id.tv_svc_fee);
		
		TextView tvPayFlow = (TextView) holder.ll_container.findViewById(R.id.tv_svc_fee_pay_flow);
		

		handleFeePaidItem(message, holder);

		tvSvcTitle.setText(txtBody.getMessage());
		tvSvcName.setText(message.getStringAttribute("cn", ""));
		String payTypeStr = "\u5168\u6d41\u7a0b\u8d44\u91d1\u76d1\u7ba1";
		if(message.getIntAttribute("pt", 1) == 2){
			payTypeStr  = "\u76f4\u63a5\u652f\u4ed8";
		}
		tvPayFlow.setText(payTypeStr);

		// The dialog text follows "pt" read at tap time: 1 gives the finances explanation, and any
		// other value gives the direct-pay one.
		tvPayFlow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				int payType = message.getIntAttribute("pt", 1);
				if(payType == 1){
					PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog,
							activity.getResources().getString(R.string.pay_type_finances),true);
					dialog.show();
				}else{
					PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog,
							activity.getResources().getString(R.string.pay_type_direct_pay),true);
					dialog.show();
				}
			}
		});

		String value = message.getStringAttribute("p", "0");

		tvPay.setText("￥" + CurrencyUtils.formatCurrencyValue(activity, Float.parseFloat(value)));

		setMessageStatus(message, holder);
	}

	/**
	 * 展示绘图卡片
	 *
	 * @param message
	 * @param holder
	 */
	private void handleExDrawMessage(EMMessage message, ViewHolder holder, int position, View convertView) {
		// Draw card. It has the same pay-state, pay-flow label and fee handling as the service
		// card, but the name comes from "fn" instead of "cn".
		TextMessageBody txtBody = (TextMessageBody) message.getBody();
		// 设置内容
		TextView tvSvcTitle = (TextView) holder.ll_container.findViewById(R.id.tv_svc_title);
		TextView tvSvcName = (TextView) holder.ll_container.findViewById(R.id.tv_svc_name);
		TextView tvPay = (TextView) holder.ll_container.findViewById(R.id.tv_svc_fee);
		
		TextView tvPayFlow = (TextView) holder.ll_container.findViewById(R.id.tv_svc_fee_pay_flow);
		
		handleFeePaidItem(message, holder);

		tvSvcTitle.setText(txtBody.getMessage());
		String payTypeStr = "\u5168\u6d41\u7a0b\u8d44\u91d1\u76d1\u7ba1";
		if(message.getIntAttribute("pt", 1) == 2){
			payTypeStr  = "\u76f4\u63a5\u652f\u4ed8";
		}
		tvPayFlow.setText(payTypeStr);

		tvPayFlow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				int payType = message.getIntAttribute("pt", 1);
				if(payType == 1){
					PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog,
							activity.getResources().getString(R.string.pay_type_finances),true);
					dialog.show();
				}else{
					PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog,
							activity.getResources().getString(R.string.pay_type_direct_pay),true);
					dialog.show();
				}
			}
		});
		
		tvSvcName.setText(message.getStringAttribute("fn", ""));
		String value = message.getStringAttribute("p", "0");

		tvPay.setText("￥" + CurrencyUtils.formatCurrencyValue(activity, Float.parseFloat(value)));

		setMessageStatus(message, holder);
	}

	/**
	 * Other-service card. It has a fixed title, a name from "sn" and a fee from "p". The pay-flow
	 * label and dialog ignore "pt" and always use the first variant. The paid state is applied
	 * after the texts are set.
	 */
	private void handleExOtherMessage(EMMessage message, ViewHolder holder, int position, View convertView)
	{
		TextView tvSvcTitle	= (TextView) holder.ll_container.findViewById(R.id.tv_svc_title);
		TextView tvSvcName	= (TextView) holder.ll_container.findViewById(R.id.tv_svc_name);
		TextView tvFee	= (TextView) holder.ll_container.findViewById(R.id.tv_svc_fee);
		TextView tvPayFlow = (TextView) holder.ll_container.findViewById(R.id.tv_svc_fee_pay_flow);
		
		String svcName	= message.getStringAttribute("sn", "");
		String price	= message.getStringAttribute("p", "0");
		
		tvSvcTitle.setText(R.string.service_other);
		tvSvcName.setText(svcName);

		String value = CurrencyUtils.formatCurrencyValue(activity, Float.parseFloat(price));
		tvFee.setText("￥" + value);
		String payTypeStr = "\u5168\u6d41\u7a0b\u8d44\u91d1\u76d1\u7ba1";
		tvPayFlow.setText(payTypeStr);
		tvPayFlow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
					PayStyleDialog dialog = new PayStyleDialog(activity, R.style.PayStyleDialog,
							activity.getResources().getString(R.string.pay_type_finances),true);
					dialog.show();
			}
		});
		handleFeePaidItem(message, holder);
		
		setMessageStatus(message, holder);
	}
	
	/**
	 * Paid style: orange status label and fee. The try covers layouts where these views are
	 * missing and findViewById returns null.
	 */
	private void setPayCardPaid(final ViewHolder holder) {
		try {
			TextView payTv = (TextView) holder.ll_container.findViewById(R.id.row_sent_service_pay_status_tv);
			payTv.setBackgroundColor(activity.getResources().getColor(R.color.orange));
			payTv.setText("\u5df2\u8d2d\u4e70");

			TextView tvFee = (TextView) holder.ll_container.findViewById(R.id.tv_svc_fee);
			tvFee.setTextColor(activity.getResources().getColor(R.color.orange));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unpaid style: green status label and fee. It is applied first on every fee-card bind, so
	 * recycled rows start from this state.
	 */
	private void setPayCardUnPaid(final ViewHolder holder) {
		try {
			TextView payTv = (TextView) holder.ll_container.findViewById(R.id.row_sent_service_pay_status_tv);
			payTv.setBackgroundColor(activity.getResources().getColor(R.color.bg_green));
			payTv.setText("\u672a\u8d2d\u4e70");

			TextView tvFee = (TextView) holder.ll_container.findViewById(R.id.tv_svc_fee);
			tvFee.setTextColor(activity.getResources().getColor(R.color.bg_green));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Shows send progress only for sent messages. Any status other than SUCCESS, FAIL or
	 * INPROGRESS triggers sendMsgInBackground. The holder must have pb and staus_iv for sent rows,
	 * since they are used without null checks.
	 */
	private void setMessageStatus(final EMMessage message, final ViewHolder holder)
	{
			if (message.direct == EMMessage.Direct.SEND) {
				switch (message.status) {
				case SUCCESS:
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.GONE);
					break;
				case FAIL:
					holder.pb.setVisibility(View.GONE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					break;
				case INPROGRESS:
					holder.pb.setVisibility(View.VISIBLE);
					holder.staus_iv.setVisibility(View.VISIBLE);
					break;
				default:
				   sendMsgInBackground(message, holder);
				}
			}
	}
	
	/**
	 * 展示卡券
	 * @param message
	 * @param holder
	 * @param position
	 * @param convertView
	 */
	private void handleExCouponMessage(EMMessage message, ViewHolder holder, int position, View convertView)
	{
		// Coupon card. "t" is parsed as an int and defaults to 2. Only type 1 shows the pay state,
		// the title, the type label and the condition block, and it runs handleActiveFeeItem.
		// Other types hide them and mark the container selected. The end date "et" is shown as
		// yyyy-MM-dd in the default locale, and a missing value shows the epoch date.
		TextView tvSvcTitle	= (TextView) holder.ll_container.findViewById(R.id.tv_svc_title);
		View layCondition	= holder.ll_container.findViewById(R.id.layCondition);
		TextView tvSvcType	= (TextView) holder.ll_container.findViewById(R.id.tv_svc_type);
		TextView tvFee	= (TextView) holder.ll_container.findViewById(R.id.tv_svc_fee);
		TextView tvActiveCost	= (TextView) holder.ll_container.findViewById(R.id.tv_active_cost);
		
		TextView tvPeriod	= (TextView) holder.ll_container.findViewById(R.id.tv_period);
		
		View vPay = (View)holder.ll_container.findViewById(R.id.tv_pay);
		final TextView tv_vmore = (TextView)holder.ll_container.findViewById(R.id.tv_viewmore);
		
		int type = Integer.parseInt(message.getStringAttribute("t",String.valueOf(2)));
		String msgId = message.getStringAttribute("mi", message.getMsgId());
		vPay.setTag(msgId);
		final String forward = message.getStringAttribute("f", message.getFrom());
		
		final Intent couponMoreIntent = new Intent();
		couponMoreIntent.putExtra("couponId",msgId);
		couponMoreIntent.putExtra("type",type);
		couponMoreIntent.putExtra("uri", forward);
		
		// The container is re-enabled before handleActiveFeeItem, which disables it for a paid
		// coupon. This stops a recycled disabled row from staying disabled.
		holder.ll_container.setEnabled(true);
		if(1 == type)
		{
			if(message.direct == EMMessage.Direct.RECEIVE && message.getStringAttribute("du", "").equals(AppContext.getCurrentUser().getUri()))
			{
				vPay.setVisibility(View.VISIBLE);
			}
			else
			{
				vPay.setVisibility(View.GONE);
			}

			handleActiveFeeItem(holder, message, vPay);
			holder.ll_container.setSelected(false);
			tv_vmore.setTextColor(0xff008580);
			
			tvSvcTitle.setVisibility(View.VISIBLE);
			tvSvcTitle.setText(message.getStringAttribute("n", ""));
			tvSvcType.setVisibility(View.VISIBLE);
			layCondition.setVisibility(View.VISIBLE);
			tvActiveCost.setText(activity.getResources().getString(R.string.active_cost_format, message.getStringAttribute("af", "0")));
		}
		else
		{
			vPay.setVisibility(View.GONE);
			holder.ll_container.setSelected(true);
			tv_vmore.setTextColor(0xff79342c);
			
			tvSvcTitle.setVisibility(View.GONE);
			tvSvcType.setVisibility(View.GONE);
			layCondition.setVisibility(View.GONE);
		}
		
		// "View more" sends command 5 with the coupon id, type and the "f" or sender URI, built at
		// bind time.
		tv_vmore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				IChatActivity CAObject = (IChatActivity) activity;
				CAObject.onCommand(5, couponMoreIntent);
			}
		});
		
		tvFee.setText(message.getStringAttribute("c", "0"));
		long startTime = Long.parseLong(message.getStringAttribute("st", "0"));
		long endTime = Long.parseLong(message.getStringAttribute("et", "0"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String date1 = sdf.format(new Date(startTime));
		String date2 = sdf.format(new Date(endTime));
		tvPeriod.setText(date2);
		// Sent coupons never show the pay button. Their progress follows the message status, and
		// unsent ones are posted here.
		if (message.direct == EMMessage.Direct.SEND) {
			vPay.setVisibility(View.GONE);
			switch (message.status) {
			case SUCCESS:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			case FAIL:
				holder.pb.setVisibility(View.GONE);
				holder.staus_iv.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				holder.pb.setVisibility(View.VISIBLE);
				holder.staus_iv.setVisibility(View.GONE);
				break;
			default:
				sendMsgInBackground(message, holder);
			}
		}
	}
	
	/**
	 * System message text gets smiley spans from SmileUtils. Sent system messages not yet SUCCESS,
	 * FAIL or INPROGRESS are posted, but no progress views are touched.
	 */
	private void handleSystemMessage(EMMessage message, ViewHolder holder, int position, View convertView)
	{
		try
		{
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			Spannable span = SmileUtils.getSmiledText(activity, txtBody.getMessage());
			// 设置内容
			holder.tv.setText(span, TextView.BufferType.SPANNABLE);
		}catch(Exception e)
		{
			LogUtil.e("YEAH","&@#$%^=UN_TOP_LEVEL_EXCEPTION");
			e.printStackTrace();
		}

		if (message.direct == EMMessage.Direct.SEND) {
			switch (message.status) {
			case SUCCESS:
			case FAIL:
			case INPROGRESS:
				break;
			default:
				sendMsgInBackground(message, holder);
			}
		}
	}
	
	/**
	 * 发送消息
	 *
	 * @param message
	 * @param holder
	 */
	public void sendMsgInBackground(final EMMessage message,
			final ViewHolder holder) {
		if(!mSendMsgIdSet.contains(message.getMsgId()))
		{
			if (holder.pb != null) {
				holder.staus_iv.setVisibility(View.GONE);
				holder.pb.setVisibility(View.VISIBLE);
			}
			if (!EMChatManager.getInstance().isConnected()) {
				AppUser user = AppContext.getCurrentUser();
				// The chat login password is the MD5 of the user's token.
				String mpwd = TextUtil.toMD5String(user.getToken());
				GStoneChatLib.getInstance().login(user.getUri(), mpwd,
						new GStoneChatCallback() {
							@Override
							public void onSuccess() {
							}
	
							@Override
							public void onFail() {
							}
	
						});
			}
				message.status = EMMessage.Status.INPROGRESS;
				long createtime	= System.currentTimeMillis();
				JSONObject json = null;
				try {
					mSendMsgIdSet.add(message.getMsgId());
					// "isFromServer" is set to 1 before serializing, so the posted JSON carries
					// it.
					message.setAttribute("isFromServer", 1);
					json = ChatMessageUtils.toJSONObject(message);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				String url = Config.getSendMsgUrl();
				HttpManager.getInstance().postWithNoToast(activity, url, json,
						new IJSONCallback() {
	
							@Override
							public void onFailure(int errorCode, String description) {
								if (!AndroidUtil.isNetworkAvailable(activity)) {
									ToastUtils
											.makeText(activity,activity
															.getString(R.string.error_no_network));
								}
								mSendMsgIdSet.remove(message.getMsgId());
								// HttpManager hands every code but 1000 here, 1016 included
								if (errorCode == 1016 && activity instanceof ChatActivity) {
									((ChatActivity) activity).removeChat();
									return;
								}
								LogUtil.e(TAG, "loadDataError:"+message.getMsgId()+"| status:"+message.status.name());
								message.status = EMMessage.Status.FAIL;
								updateSendedView(message, holder);
							}
	
							@Override
							public void onSuccess(JSONObject response) {
								// A response without "c" is treated as 1000 and counts as success.
								int resultCode = 1000;
								if (response.has("c")) {
									resultCode = response.optInt("c");
								}
								LogUtil.e(TAG, "loadDataSuccess:"+message.getMsgId()+"| status:"+message.status.name());
								mSendMsgIdSet.remove(message.getMsgId());
								if (resultCode == 1016) {
									if (activity instanceof ChatActivity) {
										ChatActivity currentActivity = (ChatActivity) activity;
										currentActivity.removeChat();
									}
								}else{
									message.status = EMMessage.Status.SUCCESS;
									updateSendedView(message, holder);
								}
							}
						});
	
			}
	}
	
	/**
	 * Shows the progress views, puts a locally cached thumbnail (150x150 bounds) into the holder's
	 * icon if one exists, then downloads the image and sets it on the picture view on the UI
	 * thread. Download progress and failure are ignored.
	 */
	private void showDownloadImageProgress(final EMMessage message,
			final ViewHolder holder) {
		System.err.println("!!! show download image progress");
		if (holder.pb != null) {
			holder.pb.setVisibility(View.VISIBLE);
		}
		if (holder.tv != null) {
			holder.tv.setVisibility(View.VISIBLE);
		}
		final String filename = message.getStringAttribute("on", null);
		Bitmap bmp;
		try {
			bmp = MyFileStorage.getMyImage(activity,filename,THUMB_IMG_WIDTH,THUMB_IMG_HEIGHT);
			if(bmp!=null){
				holder.pb.setVisibility(View.GONE);
				holder.tv.setVisibility(View.GONE);
				holder.iv.setImageBitmap(bmp);
			}
			MyFileStorage.downloadImage(activity,filename,new SaveCallback() {
				@Override
				public void onSuccess(String s) {
					Bitmap bmp;
					bmp = MyFileStorage.getMyImage(activity,filename,THUMB_IMG_WIDTH,THUMB_IMG_HEIGHT);

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.pictureIv.setImageBitmap(bmp);
						}
					});

				}

				@Override
				public void onProgress(String s, int i, int i1) {

				}

				@Override
				public void onFailure(String s, OSSException e) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* 上传图片消息 */
	private void sendPictureMessage(final EMMessage message,final ViewHolder holder) {
		try {
			final	String toChatUsername = message.getTo();
			holder.staus_iv.setVisibility(View.GONE);
			holder.pb.setVisibility(View.VISIBLE);
			holder.tv.setVisibility(View.VISIBLE);
			holder.tv.setText("0%");

			final String filePath = message.getStringAttribute("file", null);
			LogUtil.i("MessageAdapterpicture ", "file path:" + filePath);

			File file = null;
			if (filePath != null) {
				file = new File(filePath);
			}

			if(file != null && file.exists()){
				LogUtil.i("MessageAdapterpicture2", "file null");
				Uri uri = Uri.fromFile(file);

				MyFileStorage.uploadChatPicture(activity, filePath,
						new SaveCallback() {
							@Override
							public void onSuccess(String s) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LogUtil.i("MessageAdapterpicture",
												"uploadDocument success");
										message.setAttribute("on", s);
										sendMsgInBackground(message, holder);
										mHandler.sendEmptyMessageDelayed(
												0, 2000);
									}
								});
							}

							@Override
							public void onFailure(String s, OSSException e) {
								message.status = EMMessage.Status.FAIL;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LogUtil.i("MessageAdapterpicture",
												"uploadDocument onFailure");
										holder.pb
												.setVisibility(View.GONE);
										holder.tv
												.setVisibility(View.GONE);
										updateSendedView(message, holder);
									}
								});
							}

							@Override
							public void onProgress(String s, int byteCount, int totalSize) {
								// Progress is an integer percentage; for example, 512,000 of
								// 2,048,000 bytes gives 512,000 * 100 / 2,048,000 = 25.
								final int progress = byteCount * 100 / totalSize;
								message.status = EMMessage.Status.INPROGRESS;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LogUtil.i("MessageAdapterpicture",
												"uploadDocument onProgress");
										holder.tv.setText(progress
												+ "%");
									}
								});
							}
						});
			}else{
				// Without a local file nothing is uploaded. The message is posted with whatever
				// "on" it already carries, and sendMsgInBackground moves it from SUCCESS back to
				// INPROGRESS until the response arrives.
				holder.pb.setVisibility(View.GONE);
				holder.tv.setVisibility(View.GONE);
				message.status = EMMessage.Status.SUCCESS;
				LogUtil.i("MessageAdapterpicture",
						"file null");
				sendMsgInBackground(message, holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the in-flight id and saves the status through LocalDataManager on the calling
	 * thread. On the UI thread it then shows a toast for FAIL and refreshes the list, so the row
	 * rebinds with the new status.
	 */
	private void updateSendedView(final EMMessage message,
			final ViewHolder holder) {
		mSendMsgIdSet.remove(message.getMsgId());
		LocalDataManager.getInstance(activity).updateChatMessageStatus(message);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(message.status == EMMessage.Status.SUCCESS)
				{
	
				}
				else if (message.status == EMMessage.Status.FAIL)
				{
					ToastUtils
							.makeText(activity,activity
									.getString(R.string.send_fail)
									+ activity.getString(R.string.connect_failuer_toast),
									Toast.LENGTH_SHORT);
				}
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Sizes and loads a picture bubble, and makes a tap open the viewer. Width, height and size
	 * are parsed from the remote object name. A width of 0 means the size is unknown, and the view
	 * is sized after the bitmap decodes. The method returns false on every path.
	 */
	private boolean showImageView(final SimpleDraweeView iv, final String filePath,
								  final String remoteDir, final EMMessage message, final int position) {
		LogUtil.i(TAG, "image filePath:" + filePath + " | remoteDir:" + remoteDir);
		String msgId = message.getStringAttribute("mi", "");

		try {
			iv.setClickable(true);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {// 跳转到查看大图activity
					// The viewer list is rebuilt from the database on each accepted tap. The start
					// index is first looked up by local path or object name. It is then replaced
					// by the index of the queried message whose "mi" matches this one, when there
					// is such a message.
					if(isCanClick())
					{
						int photoPosition = 0;
						getImageList();

						if (!TextUtils.isEmpty(filePath)) {
							File localFile = new File(filePath);
							if (localFile.exists()) {
								photoPosition = images.indexOf(filePath);
							} else {
								photoPosition = images.indexOf(remoteDir);
							}
						} else {
							photoPosition = images.indexOf(remoteDir);
						}

						for (int i = 0; i < mImageList.size(); ++i) {
							String msgObjectId = mImageList.get(i).getStringAttribute("mi", "");

							if (msgId.equals(msgObjectId)) {
								photoPosition = i;

								LogUtil.i(TAG, "photo position:" + photoPosition + " | size："
										+ mImageList.size() + "| images size:" + images.size());
							}
						}

						IChatActivity CAObject = (IChatActivity) activity;
						Intent data = new Intent();
						data.putStringArrayListExtra("photo_path_list", images);
						data.putExtra("photo_position", photoPosition);
						data.putExtra("photo_type", 0);
						data.putExtra("photo_default_resid", R.drawable.default_image);

						CAObject.onCommand(12, data);
					}
				}
			});

			ParserCustomFileName parserFileName = new ParserCustomFileName(remoteDir);
			int width = parserFileName.getImgWidth();
			int height = parserFileName.getImgHeight();
			String size = parserFileName.getFileSizeWithUnit();
			LogUtil.i(TAG, "width:" + width + "|height:" + height + "| size:" + size);

			String url;
			// With known sizes, a ratio above 5 in either direction uses the compression endpoint
			// at 300x300. Other images use the resize suffix. The ratios use integer division; for
			// example, 1200x200 gives 6 and takes the compression path, while 900x200 gives 4 and
			// does not.
			if (width > 0 && height > 0 && (width / height > 5 || height / width > 5)) {
				url = "http://img.example/data/imgcompress?on="+remoteDir+"&w=300&h=300";
			} else {
				url = "http://files.example/" + remoteDir+"@0e_300w_1l_70Q.jpg";
			}

			LogUtil.i(TAG, "image url:" + url);

			Uri uri	= Uri.parse(url);
			// The URL is stored as the view's tag. The postprocessor compares against it so that
			// it only resizes a view that still shows this image after recycling.
			iv.setTag(url);

			final String capturedUrl = url;
			// Unknown size: the view is resized on the UI thread once the bitmap is decoded. Until
			// then it uses a square aspect ratio.
			if(0 == width)
			{
				// 尺寸未知时按下载后的图片尺寸调整控件大小
				class MyPostprocessor extends BasePostprocessor {
					@Override
					public void process(final Bitmap bitmap) {
						LogUtil.i(TAG, "w:" + bitmap.getWidth() + " | h:" + bitmap.getHeight());

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(iv.getTag().equals(capturedUrl)) {
									RelativeLayout.LayoutParams lp;

									WindowManager windowManager = activity.getWindowManager();
									Display display = windowManager.getDefaultDisplay();
									int screenWidth = display.getWidth();

									int WIDTH	= 1000;
									// The bitmap is scaled to the screen relative to a 1000-pixel
									// reference width, with each side at least 100. Example: a
									// 1080-pixel screen gives scale 1.08, so a 400x300 bitmap
									// becomes 432x324, and its aspect ratio 1.333 is rounded
									// half-up to 1.33.
									float scale	= (float) screenWidth / WIDTH;

									int w,h;
									w	= (int)((float)bitmap.getWidth() * scale);
									h	= (int)((float)bitmap.getHeight() * scale);

									float value = (float) w / h;
									BigDecimal b = new BigDecimal(value);
									// The ratio is taken before the 100-pixel minimum is applied,
									// so a clamped side does not change the aspect ratio set
									// below.
									float newScale = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

									if(w < 100)
									{
										w	= 100;
									}
									if(h < 100)
									{
										h	= 100;
									}

									lp = new RelativeLayout.LayoutParams(w, h);

									if (message.direct == EMMessage.Direct.RECEIVE)
										iv.setBackgroundResource(R.drawable.chatfrom_bg);
									else
										iv.setBackgroundResource(R.drawable.chatto_bg);


									iv.setLayoutParams(lp);
									iv.setAspectRatio(newScale);

								}
							}
						});
					}
				}

				ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
						.setPostprocessor(new MyPostprocessor())
						.setLocalThumbnailPreviewsEnabled(true)
						.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
						.build();

				PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
						.setOldController(iv.getController())
						.setImageRequest(request)
						.build();
				iv.setController(controller);

				iv.setAspectRatio(1.0f);
			}
			else
			{
				RelativeLayout.LayoutParams ivLp	= new RelativeLayout.LayoutParams(-1, -1);
				// The returned array holds the bubble width in swh[0] and the height in swh[1].
				int[] swh	= GstoneUtil.getScaleWidthAndHeight(activity, 1000, width, height, 500, 500, 200, 200, 350, 350, 150, 150);

				ivLp.width	= swh[0];
				ivLp.height	= swh[1];

				if (message.direct == EMMessage.Direct.RECEIVE)
					iv.setBackgroundResource(R.drawable.chatfrom_bg);
				else
					iv.setBackgroundResource(R.drawable.chatto_bg);

				// Very long or very tall images are shown in a square box of the mapped size.
				// width and height are overwritten here, so the aspect ratio below becomes 1.
				if(width/height > 5 || height/width > 5)
				{
					ivLp.width	= width	= GstoneUtil.getMappingScreenSize(activity, 1000, 500, 350);
					ivLp.height	= height	= GstoneUtil.getMappingScreenSize(activity, 1000, 500,  350);
				}
				iv.setLayoutParams(ivLp);

				// With a local path, the local file at 100x100 is tried first and the remote image
				// second. Fresco shows the first request in the array that yields an image, so a
				// sender sees their own copy without a download.
				if (!TextUtils.isEmpty(filePath))
				{
					File localFile = new File(filePath);
					LogUtil.i(TAG, "2width:" + width + "|height:" + height + "| size:" + size);
					ImageRequest request1 = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(localFile))
							.setResizeOptions(new ResizeOptions(100, 100))
							.setLocalThumbnailPreviewsEnabled(true)
							.build();

					ImageRequest request2 = ImageRequestBuilder.newBuilderWithSource(uri)
							.setResizeOptions(new ResizeOptions(ivLp.width, ivLp.height))
							.build();

					ImageRequest[] requests	= new ImageRequest[2];
					requests[0]	= request1;
					requests[1]	= request2;

					PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
							.setFirstAvailableImageRequests(requests)
							.setOldController(iv.getController())
							.build();

					iv.setController(controller);

					iv.setAspectRatio(1.0f * (float) width / (float) height);
				}
				else
				{
					ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
							.setResizeOptions(new ResizeOptions(ivLp.width, ivLp.height))
							.build();
					PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
							.setImageRequest(request)
							.setOldController(iv.getController())
							.build();
					iv.setController(controller);
					iv.setAspectRatio(1.0f * (float) width / (float) height);
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Stores the caller's three maps themselves, so later changes by the caller show on the next
	 * redraw. A refresh is triggered at once so names, avatars and badges update.
	 */
	public void setMemberInfoMap(HashMap<String, String> nameMap,
								 HashMap<String, String> headPathMap, HashMap<String, Integer> certifyMap)
	{
		mNameMap	= nameMap;
		mHeadPathMap = headPathMap;
		mCertifyhMap = certifyMap;
		notifyDataSetChanged();
	}

	@Override
	protected View createConvertView(int position, ViewGroup parent) {
		return null;
	}

	@Override
	protected void freshConvertView(int position, View convertView,
			ViewGroup parent) {
		
	}
	
	/**
	 * Long-press popups on text, picture and file rows are on by default. Once setNoOnLongClick
	 * clears this flag, it stays false for this adapter.
	 */
	private boolean mIsOnLongClick	= true;
	public void setNoOnLongClick()
	{
		mIsOnLongClick	= false;
	}
	
	/**
	 * Child views cached per row. Which fields are set depends on the layout that initExHolderView
	 * or getView used; the rest stay null.
	 */
	public static class ViewHolder {
		SimpleDraweeView head_iv;
		FrameLayout addCertifyFl;
		SimpleDraweeView pictureIv;
		TextView tv;
		ProgressBar pb;
		ImageView staus_iv;
		ImageView iv;
		TextView tv_ack;
		TextView tv_delivered;
		TextView timeLength;
		TextView size;
		LinearLayout container_status_btn;
		LinearLayout ll_container;
		ImageView playBtn;
		TextView tv_file_name;
		TextView tv_file_size;
		TextView tv_file_download_state;
		ImageView iv_read_status;  // 显示语音未读标志
		TextView tv_userId;
		RelativeLayout voiceRl;
	}
	
	/**
	 * 获取所有图片地址列表
	 */
	private void getPictureList() {
		images.clear();
		List<EMMessage> list = getList();
		for(int i = 0;i<list.size();i++)
		{
			EMMessage msg = list.get(i);
			
			int msg_type = msg.getIntAttribute("mt", -1);
			if(1 == msg_type)
			{
				String mimeType	= msg.getStringAttribute("mm", null);
				String filename	= msg.getStringAttribute("on", null);
				if("image/png".equals(mimeType) || "image/jpeg".equals(mimeType)) {
					String localPath = msg.getStringAttribute("file","");
	
					if (!TextUtils.isEmpty(localPath)) {
						File localFile = new File(localPath);
						if (localFile.exists()) {
							images.add(localPath);
						} else {
							images.add(filename);
						}
					} else {
						images.add(filename);
					}
				}
			}
		}
	}
	/**
	 * Clears both lists, then replaces mImageList with every picture message in the database for
	 * the group that the first loaded message was sent to. images gets the local path or object
	 * name of each png or jpeg entry with mt 1. With no loaded messages both lists stay empty.
	 */
	private void getImageList() {
		images.clear();
		mImageList.clear();

		if (getList().size() > 0 && getList().get(0) != null) {
			String groupId = getList().get(0).getTo();
			mImageList = LocalDataManager.getInstance(activity).queryChatMessageWithPictureByGroupId(groupId);

			for (int i = 0;i < mImageList.size();i++) {
				EMMessage msg = mImageList.get(i);

				int msg_type = msg.getIntAttribute("mt", -1);
				if(1 == msg_type)
				{
					String mimeType	= msg.getStringAttribute("mm", null);
					String filename	= msg.getStringAttribute("on", null);
					if("image/png".equals(mimeType) || "image/jpeg".equals(mimeType)) {
						String localPath = msg.getStringAttribute("file","");

						if (!TextUtils.isEmpty(localPath)) {
							File localFile = new File(localPath);
							if (localFile.exists()) {
								images.add(localPath);
							} else {
								images.add(filename);
							}
						} else {
							images.add(filename);
						}
					}
				}
			}
		}
	}
	

	private long mCurrentClickTime	= 0;
	/**
	 * Click debounce: a tap is accepted only when more than 2000 ms have passed since the previous
	 * tap, and every tap, even a rejected one, restarts the timer. Example: after an accepted tap
	 * at 0 ms, taps at 1500 and 3000 are rejected, because each follows the last by less than 2000
	 * ms, and a tap at 5100 is accepted.
	 */
	private boolean isCanClick()
	{
		boolean canClick	= false;
		if(System.currentTimeMillis() - mCurrentClickTime > 2000)
		{
			canClick	= true;
			mCurrentClickTime	= System.currentTimeMillis();
		}
		else
		{
			mCurrentClickTime	= System.currentTimeMillis();
		}
		return canClick;
	}
	
	/**
	 * 显示位置的点击event
	 * 
	 */
	class MapClickListener implements OnClickListener{

		/**
		 * Holds the location and address passed to the constructor.
		 */
		LatLng location;
		String address;
		
		public MapClickListener(LatLng loc, String address){
			location = loc;
			this.address = address;
		}
		@Override
		public void onClick(View v) {
			
		}
	}
}

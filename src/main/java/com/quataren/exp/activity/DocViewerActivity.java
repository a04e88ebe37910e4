/*
 * Displays a document and lets the user forward it to a group chat, open it in another app, or
 * save it to their own documents. initialize reads the intent extras and picks a viewer: a
 * non-empty bdid loads the document through the Baidu BDocView, and otherwise the local DocViewer
 * shows the named file. When the "open" extra is true, a save button appears and onCreate
 * registers a local receiver for "DOWN_SUCCESS", which re-enables the button with the downloaded
 * path. Forwarding opens ChatAllGroupActivity for a result, then builds a chat message, makes sure
 * the chat login is running and posts the message to the server.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.baidu.bdocreader.BDocInfo;
import com.baidu.bdocreader.BDocView;
import com.baidu.bdocreader.BDocView.OnDocLoadStateListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Status;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.FileUtils;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.TextUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.widget.CustomProgressDialog;
import com.quataren.exp.R;
import com.quataren.exp.db.LocalDataManager;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.Tools;
import com.quataren.gstonechat.GStoneChatCallback;
import com.quataren.gstonechat.broadcast.IBroadcastRecvHandler;
import com.quataren.gstonechat.broadcast.IBroadcastRecvHandler.RecvCallBack;
import com.quataren.gstonechat.util.ChatMessageUtils;
import com.quataren.gstonechat.widget.DocViewer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class DocViewerActivity extends Activity implements RecvCallBack{
	
    private DocViewer docViewer;					// 自己写的显示doc、ppt的控件
	
	private View tvForward;  //转发到群组
	private View tvOpenOther; //用其它软件打开
	/**
	 * Request code that onActivityResult matches to recognise the group picker's result.
	 */
	private final static int FORWARD_DOC = 1;
	
	private String docName;
	private String filename;
	/**
	 * Taken from the "view" extra, -1 when absent. A value of 1 hides the forward button.
	 */
	private int view;
    private TextView tvSign;						// 添加
    private View line;
    /**
     * Taken from the "open" extra. It decides both whether the save button appears and whether
     * iBroadcastRecv is registered and later unregistered.
     */
    boolean openDoc;
    private String bdid;							// 百度云id
    private String bdt;								// 百度云标识
    
    // 百度云
    private BDocView bdocViewer;					// 加载百度云显示的控件
    private BDocInfo bDocInfo;						// 百度云的信息
	private String TAG = "DocViewerActivity";
	private DocViewerActivity mActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_viewer);
		// Must run before the check below, because initialize is what reads openDoc from the
		// intent.
		initialize();
		if(openDoc){
			IntentFilter iFilter = new IntentFilter("DOWN_SUCCESS");
			iBroadcastRecv = new IBroadcastRecvHandler(this);
			LocalBroadcastManager.getInstance(this).registerReceiver(iBroadcastRecv, iFilter);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded by the same openDoc flag used at registration, so only a receiver that was
		// registered gets unregistered.
		if(iBroadcastRecv != null && openDoc){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(iBroadcastRecv);
		}
	}
	
	private void initialize() {
		// 显示文档
		bdocViewer = (BDocView) findViewById(R.id.bdocViewer);		// 百度云显示控件
		docViewer = (DocViewer) findViewById(R.id.docViewer);		// 自己写的，显示doc、ppt的控件
		
		tvForward = findViewById(R.id.tvForward);
		tvForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardDoc();
			}
		});
		
		tvOpenOther = findViewById(R.id.tvOpenOther);
		tvOpenOther.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openFileInOtherApp();
			}
		});
		
		docName = getIntent().getStringExtra("name");
		filename = getIntent().getStringExtra("filename");
		
		bdid = getIntent().getStringExtra("bdid");
		bdt = getIntent().getStringExtra("bdt");		
		
		Log.i("Tag", "filename"+filename+ "www"+docName);
		view = getIntent().getIntExtra("view", -1);
		openDoc = getIntent().getBooleanExtra("open", false);
		if(1==view){
			tvForward.setVisibility(View.GONE);
		}
		
		if(openDoc){	
			add2MyDoc();
		}
		// A bdid that is null or empty falls through to the local viewer branch.
		if(bdid!= null && !("").equals(bdid)){
			
			String host = "BCEDOC";
			String token = "TOKEN";				// 访问百度云的token
			String thisDocDir = "";				// 临时文件目录
			int totalPage = 1;		// 总页数
			int startPage = 0;					// 起始页
			
			// Built with fixed host and token strings, an empty local directory, one total page
			// and start page 0.
			bDocInfo = new BDocInfo(host, bdid, bdt, token) // 建造者模式
					.setLocalFileDir(thisDocDir)
					.setTotalPage(totalPage).setStartPage(startPage);
			Log.i("Tag", "yq---->bDocInfo"+bDocInfo.toString());
			bdocViewer.setOnDocLoadStateListener(new OnDocLoadStateListener() {

				@Override
				public void onDocLoadComplete() {
				}

				@Override
				public void onDocLoadFailed(String errorDesc) {
					Log.d("test", "onDocLoadFailed errorDesc=" + errorDesc);
					// Every failure is only logged, and the user sees no message.
					if (errorDesc.startsWith("BDOCINFO_CHECK_FAILED")) {
						Log.d("test", "bdocInfo is invalid");
						// bdocInfo的信息不正确，请检查参数
					} else if (errorDesc.startsWith("LOAD_RENDER_FALED")) {
						Log.d("test", "load render failed, please connect to Baidu Cloud");
						// 加载render失败，跟百度云连接问题
					} else if (errorDesc.startsWith("RENDER_INTERNAL_ERROR")) {
						Log.d("test", "render error, may be the token is expired");
						// Takes the text after the first "=" and drops ")", so a description
						// ending in "code=12)" yields "12".
						String code = errorDesc.split("=")[1].replace(")", "");
						Log.d("test", "render error, code=" + code);
					}
				}

				@Override
				public void onCurrentPageChanged(int index) {
				}
			});

			bdocViewer.loadDoc(bDocInfo);	// 加载百度云显示
		}else{
			bdocViewer.setVisibility(View.GONE);
			docViewer.setVisibility(View.VISIBLE);
			// 如果Intent里有文件名则加载用户下载的文件
			if (docName != null) {
				docViewer.setCurrentTask(false);
				docViewer.displayDocFile(docName);
			}
		}
	}
	   /**
	    * Called only when openDoc is true. It is the only place tvSign and line are assigned, and
	    * onReceive relies on that.
	    */
	   void add2MyDoc(){
	    	tvSign = (TextView) findViewById(R.id.tvSign);
			line = findViewById(R.id.line);
			tvSign.setVisibility(View.VISIBLE);// 添加到我的文档
			line.setVisibility(View.VISIBLE);
			tvSign.setText("保存");
			// Without a docName the save button stays visible but grey and disabled until a
			// DOWN_SUCCESS broadcast enables it.
			if(!Tools.isEmpty(docName)){
				tvSign.setOnClickListener(new IOnClickListener(docName,this));
			}else{
				tvSign.setEnabled(false);
				tvSign.setTextColor(Color.GRAY);
			}
		   
	   }
	/**
	 * 跳转到我的文档保存该文件
	 */
	class IOnClickListener implements OnClickListener {
		/**
		 * Either docName from add2MyDoc or the broadcast's fpath from onReceive.
		 */
		String filePath;
		CustomProgressDialog loading;

		public IOnClickListener(String filePath, Context context) {
			this.filePath = filePath;
			loading = new CustomProgressDialog(context, "");
		}

		@Override
		public void onClick(View view) {
			// The target screen receives the path and a from_save_cmd flag set to true, packed in
			// the map that Tools.activityJump takes.
			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("fpath", filePath);
			maps.put("from_save_cmd", true);
			Tools.activityJump(DocViewerActivity.this,
					MyDocumentActivity.class, false, maps);
		}
	}

	IBroadcastRecvHandler iBroadcastRecv;

	/**
	 * With no network available, the click does nothing and shows no message.
	 */
	private void forwardDoc() {
		// 先检测网络通断，再跳转转发界面
		if (AndroidUtil.isNetworkAvailable(mActivity)) {
			Intent intent = new Intent(this, ChatAllGroupActivity.class);
			startActivityForResult(intent, FORWARD_DOC);
		}
	}

	/**
	 * If buildMsg returns null, the first setAttribute in sendMsgToServer throws. The catch there
	 * swallows it, so nothing is sent and no toast is shown.
	 */
	private void doMessageForward(final String groupId) {
		Log.e("BUG", "doMessageForward DOCvIEW docName=" + docName + "\nfilename=" + filename);
		EMMessage message = buildMsg(docName, filename);
		emConnection();
		sendMsgToServer(groupId, message);
	}

	/**
	 * Login starts only when the chat manager reports no connection. It runs asynchronously with
	 * empty callbacks, so the send that follows does not wait for it and goes over HTTP either
	 * way.
	 */
	private void emConnection() {
		// 未登录时再登录
		if (!EMChatManager.getInstance().isConnected()) {
			AppUser user = AppContext.getCurrentUser();
			String mpwd = TextUtil.toMD5String(user.getToken());	//转成MD5
			GStoneChatLib.getInstance().login(user.getUri(), mpwd, new GStoneChatCallback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onFail() {
				}
			});
		}
	}

	private void sendMsgToServer(final String groupId, final EMMessage message) {
		try {
			// Every forward gets a fresh random UUID as its "mi" attribute, so forwarding twice
			// produces two distinct messages.
			String msgId = UUID.randomUUID().toString();
			message.setAttribute("mi", msgId);						// 消息id
			message.setAttribute("isFromServer", 1);

			// Copied as they are, so the message carries the same cloud reference, or nulls when
			// the document was shown locally.
			message.setAttribute("bdid", bdid);					
			message.setAttribute("bdt", bdt);					
			
			message.setTo(groupId);		// 消息接收方（群组时，填写群组Id）
			LogUtil.i(TAG, "sendMsgToServer0");
			JSONObject json = ChatMessageUtils.toJSONObject(message);
			LogUtil.i(TAG, "sendMsgToServer json:" + json.toString());
			String url = Config.getSendMsgUrl();
			// postWithNoToast is used here, so the toasts in these callbacks are the only feedback
			// the user gets.
			HttpManager.getInstance().postWithNoToast(mActivity, url, json, new IJSONCallback() {
				
				@Override
				public void onSuccess(JSONObject json) {
					// On success the message is marked SUCCESS, given its read and status flags,
					// and stored in the local chat database before the toast.
					message.status = Status.SUCCESS;
					ChatMessageUtils.setMessageReadAndStatus(message);
					LocalDataManager.getInstance(mActivity).insertChatMessage(message);
					ToastUtils.makeText(mActivity, "转发成功");
				}
				
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(mActivity, "转发失败");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void openFileInOtherApp() {
		try {
			// Resolves docName through MyFileStorage and hands the file to FileUtils.openFile. Any
			// exception is only printed.
			File file = MyFileStorage.getMyFile(this, docName);
			FileUtils.openFile(file, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Returns null when objectName contains no character with code 46 or when the suffix after its
	 * last occurrence is not a supported type. The suffix is lowercased first, so "PDF" matches
	 * "pdf". All Office suffixes share application/msword, and pdf gets application/pdf. The
	 * result is a TXT group message whose body is fileName, carrying the sender name, mt 1, fn, on
	 * and mm attributes.
	 */
	private EMMessage buildMsg(String objectName, String fileName) {
		EMMessage message = null;
		// A null objectName throws here. The catch in onActivityResult absorbs it.
		int index = objectName.lastIndexOf(46);
		if(index >= 0) {
			String extension = objectName.substring(index + 1).toLowerCase(Locale.getDefault());
			Log.v("extension", extension);
			String mime = null;
			if(extension.equals("doc") || extension.equals("docx") 
			|| extension.equals("xls") || extension.equals("xlsx")
			|| extension.equals("ppt") || extension.equals("pptx") ){
				mime = "application/msword";		//doc, docx, xls, xlsx, ppt, pptx 都填写application/msword
			} else if(extension.equals("pdf")) {
				mime = "application/pdf";
			}
			if(mime != null) {
				message = EMMessage.createSendMessage(Type.TXT);
				message.setAttribute("nm", AppContext.getCurrentUser().getName());
				message.setChatType(ChatType.GroupChat);	// 单聊、群聊的区分
				message.setAttribute("mt", 1);
				message.setAttribute("fn", fileName);
				
				message.setAttribute("on", objectName);
				message.setAttribute("mm", mime);
				
				TextMessageBody txtBody = new TextMessageBody(fileName);
				message.addBody(txtBody);
			}
		}
		return message;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		String fpath = intent.getStringExtra("fpath");
		LogUtil.e("DOC", "&=FPATH&&======>>>>>"+fpath);
		if(!Tools.isEmpty(act) && act.equals("DOWN_SUCCESS")){
			tvSign.setEnabled(true);
			line.setVisibility(View.VISIBLE);
			tvSign.setVisibility(View.VISIBLE);
			tvSign.setTextColor(Color.parseColor("#80000000"));
			// The save button now points at the downloaded path from the broadcast instead of
			// docName.
			tvSign.setOnClickListener(new IOnClickListener(fpath,this));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORWARD_DOC:
				try {
					// A null data intent throws here and is swallowed by the catch, so no message
					// is shown.
					String groupId = data.getStringExtra("group_id");
					if (!TextUtils.isEmpty(groupId)) {
						doMessageForward(groupId);
					} else {
						ToastUtils.makeText(mActivity, "转发失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

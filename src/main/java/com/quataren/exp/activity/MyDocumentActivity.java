/*
 * Lists the user's documents from a server, lets the user pick one, open it, rename, delete,
 * forward or upload files, and also handles a web-login scan and saving a shared file into the
 * list. Every change goes through an HTTP call; on success, most of them call bindDocuments(0),
 * which rebuilds the adapter from the returned "s" array. Rename and delete share the data and
 * position fields, which onContextItemSelected sets before it opens a dialog. Uploads first send
 * the file to object storage through MyFileStorage, then register the returned object name with
 * uploadDoc. Forwarding starts a group picker, and the picker's result comes back through
 * onActivityResult under FORWARD_DOC.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.quataren.common.context.AppContext;
import com.quataren.common.context.AppUser;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.common.utils.AndroidUtil;
import com.quataren.common.utils.FileSizeUtil;
import com.quataren.common.utils.LogUtil;
import com.quataren.common.utils.TextUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.common.utils.Util;
import com.quataren.common.widget.CustomProgressDialog;
import com.quataren.exp.R;
import com.quataren.exp.adapter.DocumentsAdapter;
import com.quataren.common.config.Config;
import com.quataren.exp.data.DocumentData;
import com.quataren.exp.hx.GStoneChatLib;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.utils.MessageUtil;
import com.quataren.exp.utils.Tools;
import com.quataren.exp.widget.ExDialog;
import com.quataren.exp.widget.SearchDialog;
import com.quataren.exp.widget.TipsDialog;
import com.quataren.gstonechat.GStoneChatCallback;
import com.quataren.gstonechat.util.ChatMessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDocumentActivity extends Activity implements OnClickListener{
	private ListView lv;
	private DocumentsAdapter adapter;
	/**
	 * Page size sent as "c" by bindDocuments; with page 0 always passed, one request asks for up
	 * to 10000 entries.
	 */
	private static int count = 10000;
	/**
	 * Request code for the file picker; its result path is checked for size and then uploaded in
	 * onActivityResult.
	 */
	private static final int REQUEST_EX = 1;
	private ProgressBar circleProgressBar;
	private TextView tv_uploadDoc;
	
	/**
	 * Document the last context-menu action was taken on; the rename dialog and the delete
	 * confirmation both read it later.
	 */
	DocumentData data;
	private MyDocumentActivity mActivity = this;
	/**
	 * Name the document had when the rename dialog opened; a new name equal to it sends no
	 * request.
	 */
	private String rename;	
	
	/**
	 * Context-menu item ids; onContextItemSelected switches on these same values.
	 */
	private static final int FILE_RENAME  = 0; 
	private static final int FILE_FORWARD = 1;	
	private static final int FILE_UPLOAD = 2;	
	private static final int FILE_DELETE = 3;	
	private static final int FORWARD_DOC = 4;	
	private static final int DOC = 5;
	private static final int LOGIN_WEB_REQUEST = 5;
	/**
	 * Display name of the document being forwarded, used as the message's "fn" attribute and text
	 * body.
	 */
	private String filename;
	/**
	 * Object-storage name of the document being forwarded, used as "on" and to pick the MIME type
	 * in buildMsg.
	 */
	private String docName;
	private NewMessageBroadcastReceiver receiver;
	Context mContext = MyDocumentActivity.this;
	/**
	 * Row of the last context-menu selection, -1 before any; the rename duplicate check skips this
	 * row so the file's own name is not counted.
	 */
	private int position = -1;
	private TipsDialog tip_dialog;
	private String selectedfileName;
	private String selectedObjectName;
	CustomProgressDialog loading;
	IRunnable task;
	/**
	 * When true, the screen acts as a picker: a tap returns the document's fields as a result, and
	 * the upload prompt and context menu are left out.
	 */
	private boolean chooseDoc = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydocument);
		chooseDoc = getIntent().getBooleanExtra("choose", false);
 		initActionBar();
 		
 		initSearchDialog();
		
 	    lv = (ListView) findViewById(R.id.lv_document);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is checked so that rows with a negative id are ignored.
				if(id >= 0){
					DocumentData item = null;
					try {


						// Picker mode hands back display name, object name, "bdid" and "bdt" to
						// the caller, then closes.
						if (chooseDoc) {
							item = (DocumentData) parent.getItemAtPosition(position);
							Intent data = new Intent();
							data.putExtra("fn", item.getDoc_name());
							data.putExtra("on", item.getObj_name());
							data.putExtra("bdid", item.getBdid());
							data.putExtra("bdt", item.getBdt());
							setResult(RESULT_OK, data);
							finish();
						}else {
							if (getIntent().hasExtra("bid")) {
								int bid = getIntent().getIntExtra("bid", -1);
								// For bid 1, this swaps in a listener that returns only the object
								// name, and calls it at once, so the first tap already returns;
								// later taps go straight to the new listener.
								if (bid == 1) {
									lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

											if (id >= 0) {
												DocumentData item = (DocumentData) parent.getItemAtPosition(position);
												Intent data = new Intent();
												data.putExtra("on", item.getObj_name());
												setResult(RESULT_OK, data);
												finish();
											}
										}
									});
									lv.getOnItemClickListener().onItemClick(parent, view, position, id);
								}
							} else {
								// Normal mode opens the viewer, passing display name as "filename"
								// and object name as "name".
								item = (DocumentData) parent.getItemAtPosition(position);
								Intent data = new Intent();
								data.putExtra("filename", item.getDoc_name());
								data.putExtra("name", item.getObj_name());
								goDocViewerActivity(data);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		circleProgressBar=(ProgressBar) findViewById(R.id.circleProgressBar);
		tv_uploadDoc = (TextView) findViewById(R.id.tv_uploadDoc);
		if(chooseDoc){
			tv_uploadDoc.setVisibility(View.GONE);
		}
		tv_uploadDoc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
	            intent.putExtra("explorer_title", getString(R.string.dialog_read_from_dir));
	            // The explorer starts at /sdcard and accepts any MIME type; the chosen path
	            // returns under REQUEST_EX.
	            intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
	            intent.setClass(MyDocumentActivity.this, ExDialog.class);
		        startActivityForResult(intent, REQUEST_EX);	
			}
				});
		
		
		
		// The list stays empty until the first bindDocuments response sets a real adapter.
		lv.setAdapter(null);
		if(chooseDoc){
			
		}else{
			lv.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenuInfo menuInfo) {
					// The menu uses fixed ids, so the row is not needed here;
					// onContextItemSelected reads it again from the item's menu info.
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo; 
					menu.setHeaderTitle("操作");
					menu.add(0, FILE_RENAME, 0, "重命名");
					menu.add(0, FILE_FORWARD, 0, "转发");
					menu.add(0, FILE_UPLOAD, 0, "上传");
					menu.add(0, FILE_DELETE, 0, "删除");					
				}
			});
		}
		
		// Loads the first page; the callback decides whether the list or the upload prompt is
		// shown.
		bindDocuments(0);


		Intent intent = getIntent();

		// When started from a save command, a naming dialog opens at once for the path passed in
		// "fpath".
		boolean isSavCommond = intent.getBooleanExtra("from_save_cmd", false);
		String fpath = intent.getStringExtra("fpath");

		if(isSavCommond){
			openSave2MyDoc(fpath);
		}
		
	}

	public void goDocViewerActivity(Intent data){
		Intent intent = new Intent(this, DocViewerActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}
	
	/**
	 * Registers an uploaded object with the server: "on" is the storage object name, "dn" the
	 * display name, "size" a readable size string from FileSizeUtil.
	 */
	void uploadDoc(String filename, String filePath, String savName) {
		try {
			String url = "http://api.example/exp/Doc.do?v=1.0.0";
			JSONObject params = new JSONObject();
			String fileSize = FileSizeUtil.getAutoFileOrFilesSize(filePath);

			// With no save name, the display name is the last path segment, e.g.
			// "/sdcard/docs/plan.pdf" gives "plan.pdf".
			if(Tools.isEmpty(savName)) {
				String name = filePath.substring(filePath.lastIndexOf("/") + 1);
				params.put("dn", name);
			}else{
				params.put("dn", savName);
			}
			params.put("on", filename);
			params.put("size",fileSize);
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(final JSONObject json) {
					Log.i("Tag", "yq------jason-->" + json.toString());
					try {
						// Reloads the whole list so the new entry appears with its server-side
						// fields.
						bindDocuments(0);
						ToastUtils.makeText(getApplicationContext(),
								"上传成功", Toast.LENGTH_SHORT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int code, String description) {

				}
			});
		} catch (Exception e) {e.printStackTrace();}
	}
	
	private void initActionBar(){
		
		 ActionBar bar = getActionBar();
		 bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		 bar.setDisplayShowCustomEnabled(true);
		 bar.setCustomView(R.layout.actionbar_my_custom);
		 View customView = bar.getCustomView();
		 TextView tv = (TextView) customView.findViewById(R.id.actionbar_custom_tv);
		 tv.setText(R.string.my_document);
		 View actionLeft = customView.findViewById(R.id.actionbar_custom_back);
		 actionLeft.setOnClickListener(new OnClickListener(){
   			@Override
   			public void onClick(View v) {
   				finish();	
   			}
		 });
		 
		 // The right action-bar text starts the QR scanner; its result returns as
		 // LOGIN_WEB_REQUEST.
		 TextView actionRight = (TextView) customView.findViewById(R.id.actionbar_custom_right_tv);
		 actionRight.setText("转网页版");
		 actionRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MipcaActivityCapture.class);
				startActivityForResult(intent, LOGIN_WEB_REQUEST);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results other than RESULT_OK are ignored for every request code.
    	if(resultCode == RESULT_OK) {
    		switch (requestCode) {
    		case REQUEST_EX:
    			String fPath = data.getStringExtra("path");
				LogUtil.e("YEAH", "&=fPath--->" +fPath);
				if (AndroidUtil.isNetworkAvailable(mActivity)) {
					LogUtil.i(TAG, "file length: 0");
					File f = new File(fPath);
					LogUtil.i(TAG, "file length: 1");
					LogUtil.i(TAG, "file length:" + f.length());
					// Only an existing file of zero length is stopped here; the toast says an
					// empty document cannot be uploaded.
					if(f.exists() && f.length() <= 0){
						ToastUtils.makeText(getApplicationContext(), "不能上传空文档", Toast.LENGTH_LONG);
						break;
					}
					// Integer division truncates, so a 16.9 MB file counts as 16 and passes, while
					// 17 MB (17825792 bytes) gives 17 and is refused.
					if(f.length()/1024/1024 > 16){
						ToastUtils.makeText(getApplicationContext(), "文件超过16M，不能上传", Toast.LENGTH_LONG);
						break;
					}
					try {
						MyFileStorage.uploadFile(getApplicationContext(), fPath, new SaveCallback() {

							@Override
							public void onProgress(String arg0, int arg1, int arg2) {
								// Bytes done over total scaled to percent, e.g. 512 of 2048 gives
								// 25; the bar hides itself when 100 is reached.
								final int p = arg1*100/arg2;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										circleProgressBar.setMax(100);
										circleProgressBar.setVisibility(View.VISIBLE);
										circleProgressBar.setProgress(p);
										if (p==100) {
											circleProgressBar.setVisibility(View.GONE);
										}
									}
								});

							}

							@Override
							public void onFailure(String arg0, OSSException arg1) {
								Log.v("上传文件", "失败");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The failure toast is shown only while a network is
										// present, so a lost connection fails without it.
										circleProgressBar.setVisibility(View.GONE);
										if (AndroidUtil.isNetworkAvailable(mActivity)) {
											ToastUtils.makeText(getApplicationContext(), "上传文件失败", Toast.LENGTH_LONG);
										}

									}
								});
							}

							@Override
							public void onSuccess(final String objectName) {

								Log.v("LXC", "OK");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LogUtil.e("YEAH", "&objectName=" + objectName);
										// Storage callbacks come off the UI thread, so
										// registration is posted back to it; the two-argument form
										// derives the display name from the path.
										uploadDoc(objectName, fPath);
									}
								});

							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OSSException e) {
						e.printStackTrace();
					}
				}
    			break;
    		case FORWARD_DOC:
    			String groupId=data.getStringExtra("group_id");
				// An empty group id from the picker is shown as a failed forward; otherwise the
				// document is sent to that group.
				if(TextUtils.isEmpty(groupId))
					ToastUtils.makeText(mActivity, "转发失败");
				else
					doMessageForward(groupId);
    			break;
    			case LOGIN_WEB_REQUEST://二维码
    				String QRString = data.getStringExtra("result");
    				// The scanned string is reported first; the web-login screen opens only after
    				// the server accepts it.
    				finishScan(QRString); // 告知服务器扫码成功


    				break;
    		default:
    			break;
    		}
    	}
    }

	/**
	 * Opens the web-login screen with the QR string, type 5 and the current user's uid; its result
	 * also comes back under LOGIN_WEB_REQUEST and so goes through the same case.
	 */
	private void goWebLoginActivity(String QRString){
		Intent intent = new Intent(this, LoginWebActivity.class);
		intent.putExtra("qr", QRString);
		intent.putExtra("type", 5);
		String uid = String.valueOf(AppContext.getCurrentUser().getUid());
		intent.putExtra("value", uid);
		startActivityForResult(intent, LOGIN_WEB_REQUEST);
	}

	/**
	 * Posts the scanned string as "si"; failures do nothing, so the user stays on this screen.
	 */
	private void finishScan(final String QRString){
		try {
			String url = Config.getScanFinishUrl();
			JSONObject params = new JSONObject();
			params.put("si", QRString);
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(final JSONObject json) {
					goWebLoginActivity(QRString);
				}
				@Override
				public void onFailure(int code, String description) {
				}
			});
		} catch (Exception e) { e.printStackTrace(); }

	}

	/**
	 * Upload registration with an empty save name, so uploadDoc names the entry after the file's
	 * last path segment.
	 */
	void uploadDoc(String filename, String filePath) {

		try {
			LogUtil.e("YEAH", "&fName=============>=" + filename);
			uploadDoc(filename, filePath, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
			// Position and data are stored before the network check, so they are updated even when
			// the action is then skipped.
			position = info.position;
			data =  (DocumentData)adapter.getItem(position);
			// Without a network the action is dropped and false is returned, with no message.
			if (!AndroidUtil.isNetworkAvailable(mActivity)) {
				return false;
			}
			switch(item.getItemId()){
			case FILE_RENAME:
				data = (DocumentData) adapter.getItem(position);
				rename = "";
				rename = data.getDoc_name();
				// Passes the current name, which also becomes the baseline that decides whether a
				// request is sent.
				showRemarkDialog(rename);
				break;
			case FILE_FORWARD:
				// Stores both names for doMessageForward, which runs after the group picker
				// returns.
				docName = data.getObj_name();
				filename = data.getDoc_name();
				selectedfileName=data.getDoc_name();
				selectedObjectName=data.getObj_name();
				forwardDoc();
				break;
			case FILE_UPLOAD:
				Intent intent = new Intent();  
				intent.putExtra("explorer_title", getString(R.string.dialog_read_from_dir));
				intent.setDataAndType(Uri.fromFile(new File("/sdcard")), "*/*");
				intent.setClass(this, ExDialog.class);
		        startActivityForResult(intent, REQUEST_EX);
				break;
			case FILE_DELETE:
				String str="是否删除该文件?";
				// The dialog's buttons go to itemsOnClick, which deletes the document held in
				// data.
				tip_dialog = new TipsDialog(MyDocumentActivity.this, R.style.PayStyleDialog, str, true, itemsOnClick);
				tip_dialog.show();
				break;
			}
		} catch (Exception e) { e.printStackTrace(); }
		return super.onContextItemSelected(item);
	}

	
	/**
	 * Shows an edit box prefilled with the name; the OK handler is set after show() so the dialog
	 * stays open when input is rejected.
	 */
	private void showRemarkDialog(String name) {
		LogUtil.i(TAG, "showRemarkDialog:" + name);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_del_doc, null);
		TextView textView = (TextView)view.findViewById(R.id.dialog_del_doc);
		final EditText reMarkEt = (EditText)view.findViewById(R.id.et_reMarkName);
		
		reMarkEt.setText(name);
		
		// The cursor is placed before the extension, e.g. "report.pdf" gives index 6, so typing
		// keeps ".pdf".
		if(name.contains(".")){
			reMarkEt.setSelection(reMarkEt.getText().toString().lastIndexOf("."));
		}else {
			reMarkEt.setSelection(reMarkEt.getText().toString().length());
		}
		
		reMarkEt.setVisibility(View.VISIBLE);
		textView.setText("请为该文件输入新名称");
		builder.setView(view);
		
		builder.setPositiveButton("确定", null).setNegativeButton("取消", null);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		Button btpositiv = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btpositiv.setTextColor(0xff43b0e2);// 修改字体颜色
		btpositiv.setTextSize(18);
		btpositiv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String reMarkName = reMarkEt.getText().toString().trim();
				if (TextUtils.isEmpty(reMarkName)) {
					ToastUtils.makeText(getApplicationContext(), "文件名称不能为空", Toast.LENGTH_SHORT);
				}else if(!Util.checkRegisterInput(reMarkName)){
					ToastUtils.makeText(getApplicationContext(), "文件名只允许中英文数字小括号及.,&和空格，且只能以中英文数字开头", Toast.LENGTH_SHORT);
				}else {
					// Rejects a name already used by any other row; the compare is exact and
					// case-sensitive.
					if(adapter!=null&&adapter.list!=null) {
						for (int i = 0; i < adapter.list.size(); i++) {
							if (i != position) {
								DocumentData docData = (DocumentData) adapter.list.get(i);
								String docName = docData.getDoc_name();
								if (docName.equals(reMarkName)) {
									ToastUtils.makeText(getApplicationContext(), "文件名已存在");
									return;
								}
							}
						}
					}
					
					alertDialog.dismiss();

					// The local item takes the new name at once; the adapter is only told to
					// redraw when the server replies with success.
					if (!rename.equals(reMarkName)) {
						resetName(data.getDoc_id(), reMarkName);
						data.setDoc_name(reMarkName);
					}
				}
			}
		});
		Button btnegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnegative.setTextColor(0xff43b0e2);// 修改字体颜色
		btnegative.setTextSize(18);
	}
	

	/**
	 * Fetches a page and replaces the adapter each time rather than appending, so only the page
	 * asked for is shown.
	 */
	private void bindDocuments(int page) {
		try {
			String url = "http://api.example/exp/DocList.do?v=1.0.0&p=" + page + "&c=" + count;
			HttpManager.getInstance().get(this, url, new IJSONCallback() {
				@Override
				public void onSuccess(final JSONObject json) {
					Log.i("Tag", "yq------>list" + json.toString());
					JSONArray arr;
					try {
						arr = json.getJSONArray("s");
						adapter = new DocumentsAdapter(MyDocumentActivity.this, arr);
						// An empty result hides the list and shows the upload prompt; any entries
						// hide the prompt.
						if(adapter.getCount()==0){
							tv_uploadDoc.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						}else{
							tv_uploadDoc.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
						}
						lv.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int code, String description) {
				}
			}, true);
		} catch (Exception e) { e.printStackTrace(); }
	}
	

	
	/**
	 * Sends id and new name; with no network it does nothing and the local name already set stays
	 * changed.
	 */
	private void resetName(final int doc_id, final String doc_name) {
		if(AndroidUtil.isNetworkAvailable(mActivity)) {
			try {
				String url = "http://api.example/exp/Doc.do?v=1.0.0";
				JSONObject params = new JSONObject();
				params.put("di", doc_id);
				params.put("dn", doc_name);
				HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
					@Override
					public void onSuccess(final JSONObject json) {
						try {
							adapter.notifyDataSetChanged();
							ToastUtils.makeText(getApplicationContext(), "更改成功！", Toast.LENGTH_SHORT);
						} catch (Exception e) {
							e.printStackTrace();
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
	}
	
	/**
	 * Posts only the document id; on success the list is reloaded instead of dropping the row
	 * locally.
	 */
	private void deleteDoc(int doc_id) {
		try {
			String url = "http://api.example/exp/Doc.do?v=1.0.0";
			JSONObject params = new JSONObject();
			params.put("di", doc_id);
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(final JSONObject json) {
					bindDocuments(0);
					ToastUtils.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT);
				}
				@Override
				public void onFailure(int code, String description) {
	
				}
			});
		} catch (Exception e) { e.printStackTrace(); }
	}


	/**
	 * Opens the group chooser; the chosen "group_id" returns through onActivityResult under
	 * FORWARD_DOC.
	 */
	private void forwardDoc() {
		Intent intent = new Intent(this, ChatAllGroupActivity.class);
		startActivityForResult(intent, FORWARD_DOC);
	}

	private void doMessageForward(final String groupId){
		Log.e("BUG", "doMessageForward docName="+docName+"\nfilename="+filename);
		// buildMsg returns null for types it does not support, and that ends the forward with a
		// failure toast.
		final EMMessage message = buildMsg(docName, filename);
		if(message == null){
			ToastUtils.makeText(mActivity, "转发失败");
			return;
		}
		// A chat login is started when disconnected, but the send below goes over HTTP and does
		// not wait for its callback.
		if(!EMChatManager.getInstance().isConnected()){
			AppUser user = AppContext.getCurrentUser();
			String mpwd = TextUtil.toMD5String(user.getToken());
			GStoneChatLib.getInstance().login(user.getUri(), mpwd, new GStoneChatCallback() {
				@Override
				public void onSuccess() {
				}
				@Override
				public void onFail() {
				}
			});
		}
		sendMsgToServer(groupId,message);
	}

	/**
	 * Posts the message to the server rather than the chat SDK, and adds it to the local
	 * conversation only after success.
	 */
	private void sendMsgToServer(final String groupId,final EMMessage message){
		try {
			// A random UUID becomes the message id "mi", and "isFromServer" is set to 1 before the
			// message is turned into JSON.
			String msgId= UUID.randomUUID().toString();
			message.setAttribute("mi", msgId);
			message.setAttribute("isFromServer", 1);
			message.setTo(groupId);
			LogUtil.i(TAG, "sendMsgToServer0");
			JSONObject json = ChatMessageUtils.toJSONObject(message);
			Log.i("Tag", "sendMsgToServer json:"+json.toString());
			String url = com.quataren.common.config.Config.getSendMsgUrl();
			HttpManager.getInstance().postWithNoToast(mActivity, url, json, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					EMConversation conversation=EMChatManager.getInstance().getConversation(groupId);
					// Marked SUCCESS before adding so the conversation shows it as sent.
					message.status = EMMessage.Status.SUCCESS;
					conversation.addMessage(message);
					ToastUtils.makeText(mActivity,"转发成功");
				}
				@Override
				public void onFailure(int code, String description) {
					ToastUtils.makeText(mActivity,"转发失败");
				}
			});
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Creates a group of type 99 with the two URIs as members, then opens that group's chat
	 * carrying a prebuilt document message.
	 */
	private void tansmitDoc(final String myUri,final String hisUri,final String name,final String objectName,final String fileName){
		String url = "http://api.example/exp/CreateGroup.do?v=1.0.0";
		try {
			JSONObject params = new JSONObject();
			int groupType = 99;
			params.put("t", Integer.valueOf(groupType));
			ArrayList<String> uriList = new ArrayList<String>();
			uriList.add(myUri);
			uriList.add(hisUri);
			JSONArray uriJsonArray = new JSONArray(uriList);
			params.put("ml", uriJsonArray);
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(final JSONObject json) {
					// optLong yields 0 when "gi" is missing, and the chat is opened with that
					// value.
					final long group_id = json.optLong("gi");
					EMMessage message = buildMsg(objectName, fileName);
					if (message != null) {
						IntentUtils.goGroupChatActivity(MyDocumentActivity.this, String.valueOf(group_id),name, message);
					}
				}
				@Override
				public void onFailure(int code, String description) {
				}
			});	
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Builds a group text message describing a document, or returns null when the object name has
	 * no extension or one not listed.
	 */
	private EMMessage buildMsg(String objectName,String fileName){
		EMMessage message=null;
		int index = objectName.lastIndexOf('.');
		if( index >= 0) {
			// Extension is lowercased, so "Plan.PDF" gives "pdf"; "notes.txt" matches no case and
			// yields null.
			String extension = objectName.substring(index + 1).toLowerCase(Locale.getDefault());
			Log.v("extension", extension);
			String mime = null;
			// Word, Excel and ppt files are all given the Word MIME type here.
			if(extension.equals("doc") || extension.equals("docx")
					|| extension.equals("xls") || extension.equals("xlsx") || extension.equals("ppt")){
				mime = "application/msword";
			}else
				if(extension.equals("pdf")){
					mime = "application/pdf";
				}
			if(mime != null) {
				message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				message.setAttribute("nm", AppContext.getCurrentUser().getName());
				message.setChatType(EMMessage.ChatType.GroupChat);	
				// The "mt" attribute is 1, and file details travel in "fn", "on" and "mm"; the
				// body text is only the display name.
				message.setAttribute("mt", 1);	
				
				message.setAttribute("fn", fileName);
				message.setAttribute("on", objectName);
				message.setAttribute("mm",mime);
			
				TextMessageBody body = new TextMessageBody(fileName);
				message.addBody(body);

			}
		}
		return message;
	}

	/**
	 * Posts type 4 with the object name, display name and a one-element recipient list, then opens
	 * the chat group named by "gi".
	 */
	void doForwardDoc(String selection){
		try {
			JSONArray arr = new JSONArray();
			arr.put(selection);
			String url = Config.getInviteReviewUrl();
			JSONObject params = new JSONObject();
			params.put("t", 4);
			params.put("ri", docName);  	//ossName
			params.put("d", filename); //filename
			params.put("rl", arr);
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(final JSONObject json) {
					try {
						IntentUtils.goGroupChatActivity(MyDocumentActivity.this, json.getString("gi"));
					}catch(Exception e) { e.printStackTrace(); }
				}
				@Override
				public void onFailure(int code, String description) {
				}
			});
		} catch (Exception e) { e.printStackTrace(); }
	}
	// 删除确认对话框的按钮
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_tip_cancle:
					tip_dialog.dismiss();
					break;
				case R.id.btn_tip_ok:
					// Deletes the document stored in data by the last context-menu action.
					deleteDoc(data.getDoc_id());
					tip_dialog.dismiss();
					break;
				default:
					break;
			}

		}

	};
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// When isShow is set and focus returns, the flag is cleared and the popup closed, so this
		// runs once per showing.
		if(isShow && hasFocus) {
			isShow=false;
			popupwindow.dismiss();
		}
	}
	private PopupWindow popupwindow;
	private SearchDialog dialog;
	/**
	 * Prepares a title-less search dialog pinned to the top and as wide as the screen; it is not
	 * shown here.
	 */
	private void initSearchDialog(){
		dialog = new SearchDialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.fragment_search);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕尺寸
		lp.width = d.getWidth(); // 宽度为屏幕宽度

		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receiver is registered on resume and removed on pause, so new-message broadcasts are
		// handled only while in front.
		registerRefreshNewInfoReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterRefreshNewInfoReceiver();
	}

	private void registerRefreshNewInfoReceiver(){
		try {
			// Registers only when the chat library reports a login; otherwise receiver stays null
			// and onPause has nothing to remove.
			if(GStoneChatLib.getIsLogined()){
				receiver = new NewMessageBroadcastReceiver();
				IntentFilter filter=new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
				// Priority 10 puts this receiver ahead of lower-priority receivers of the ordered
				// broadcast.
				filter.setPriority(10);
				registerReceiver(receiver, filter);
			}
		}catch(Exception e) { e.printStackTrace(); }
	}

	private void unregisterRefreshNewInfoReceiver(){
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) { }
	}

	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Aborting stops receivers of lower priority from getting this message while this
			// screen is in front.
			abortBroadcast();
			String msgid = intent.getStringExtra("msgid");
			EMMessage msg=EMChatManager.getInstance().getMessage(msgid);
			if(msg!=null){
				MessageUtil.handlerNewMessage(mActivity,msg);
				refreshInfo(msg);
			}
		}
	}

	/**
	 * Reloads the list only for messages whose "nt" attribute is 12 (default 0) and only while
	 * online.
	 */
	private void refreshInfo(final EMMessage msg) {
		int type = msg.getIntAttribute("nt", 0);
		if(type==12 && AndroidUtil.isNetworkAvailable(mActivity)){
			bindDocuments(0);
		}
	}

	/**
	 * Asks for a display name and, when one is given, registers fpath as the object name under it;
	 * an empty name shows a toast, and the dialog closes either way.
	 */
	void openSave2MyDoc(final String fpath){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_del_doc, null);
		TextView textView = (TextView)view.findViewById(R.id.dialog_del_doc);
		final EditText ReMark = (EditText)view.findViewById(R.id.et_reMarkName);

		ReMark.setVisibility(View.VISIBLE);
		textView.setText("请填写你要上传的文件的名称");
		builder.setView(view);


		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String savName = ReMark.getText().toString();
				if(Tools.isEmpty(savName)) {
					ToastUtils.makeText(mContext, "请输入文件名称");
				}else{

					// Fresh progress dialog and task objects are made for each confirm, so
					// uploadOSS's callbacks write to the current task.
					loading = null;
					loading = new CustomProgressDialog(mContext, "");
					task = null;
					task = new IRunnable();
					if (AndroidUtil.isNetworkAvailable(mActivity)) {
						downloadMyDocument(fpath, savName);
					}
				}
			}
		}).setNegativeButton("取消", null);

		final AlertDialog alertDialog = builder.create();

		alertDialog.show();
		Button btpositiv = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btpositiv.setTextColor(0xff43b0e2);// 修改字体颜色
		btpositiv.setTextSize(18);
		Button btnegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnegative.setTextColor(0xff43b0e2);// 修改字体颜色
		btnegative.setTextSize(18);
		// The keyboard is opened after 300 ms, giving the dialog time to show before the field
		// gets focus.
		Timer iTimer = new Timer();
		iTimer.schedule(new TimerTask() {
			public void run() {
				Tools.openSoftKeyboard(ReMark);
					}
				}, 300);
	}

	/**
	 * Uploads a file to storage and reports through task on the UI thread; task must already
	 * exist, as openSave2MyDoc creates it.
	 */
	void uploadOSS(final String filePath, final String savName){
		try {
			if (loading != null && !loading.isShowing())
				loading.show();
			Log.v("DOC", "=========uploadOSS==============" + filePath);
			MyFileStorage.uploadFile(mContext, filePath, new SaveCallback() {

				@Override
				public void onProgress(String arg0, int arg1, int arg2) {
					Log.v("DOC", "============onProgress");
				}

				@Override
				public void onFailure(String arg0, OSSException arg1) {
					Log.v("上传文件", "失败");
					// Type -1 with no des set shows the generic failure toast.
					task.type = -1;
					runOnUiThread(task);
					Log.v("DOC", "============ERROR");
				}

				@Override
				public void onSuccess(String objectName) {
					Log.v("DOC", "============OK");
					LogUtil.e("DOC", "&=onclick _ objectName=>>" + objectName);
					task.des = objectName;
					task.fPath = filePath;
					task.savName = savName;
					// Type 100 makes the task register the object under savName through uploadDoc.
					task.type = 100;
					runOnUiThread(task);

				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			// Type -2 has no case of its own, so the task shows the default "upload error" toast.
			task.type = -2;
			runOnUiThread(task);
		} catch (OSSException e) {
			e.printStackTrace();
			task.type = -2;
			runOnUiThread(task);
		}
	}
	/**
	 * Result carrier posted to the UI thread: it always dismisses the progress dialog, then acts
	 * on type (0 success, -1 failure with optional message, 100 register, others error).
	 */
	class IRunnable implements Runnable {
		String des;
		String fPath;
		String savName;
		int type = -1;
		@Override
		public void run()
		{
			if(loading != null && loading.isShowing())
				loading.dismiss();

			switch(type)
			{
				case 0:
					ToastUtils.makeText(MyDocumentActivity.this.getApplicationContext(), "添加到我的文档成功!");
					break;
				case -1: if(Tools.isEmpty(des))
					ToastUtils.makeText(MyDocumentActivity.this.getApplicationContext(), "添加到我的文档失败了!");
				else
					ToastUtils.makeText(MyDocumentActivity.this.getApplicationContext(), des);
					break;
				case 100:
					uploadDoc(des, fPath, savName);
					break;
				default: ToastUtils.makeText(MyDocumentActivity.this.getApplicationContext(), "上传异常!");
					break;
			}
		}
	}

	private String TAG = "MyDocumentActivity";
	/**
	 * Registers an existing storage object under a new display name, "on" being the given object
	 * name; it reloads the list on success.
	 */
	private void downloadMyDocument(String ossName, String fileName) {
		try {
			String url = "http://api.example/exp/Doc.do?v=1.0.0";
			JSONObject params = new JSONObject();
			params.put("dn", fileName);
			params.put("on", ossName);
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(final JSONObject json) {

					bindDocuments(0);
					ToastUtils.makeText(getApplicationContext(), "上传成功");

				}

				@Override
				public void onFailure(int code, String description) {
				}
			}, true);
		} catch (Exception e) { e.printStackTrace(); }
	}
	private boolean isShow = false;
}

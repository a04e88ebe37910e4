/*
 * Shows one micro-class post and lets the user open its files, read and page through its comments,
 * and like, unlike or delete comments. onCreate reads the post fields from the launching extras,
 * fills the header views, and sends three requests: one for the attached file list, one for the
 * click, like and comment counts, and one for the first page of comments. Tapping a file with dt
 * "2" or "3" opens VideoActivity, and dt "1" opens FileReaderDocActivity. Like, unlike and delete
 * all go through sendCommnet, whose success resets paging, empties both comment lists and reloads
 * comments and counts. The post fields are passed on as extras to the file reader, the comment
 * editor and the MicroClassActivity that back navigation starts.
 */
package com.quataren.exp.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.utils.GstoneUtil;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.QueryFileAdapter;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.data.MicroCommentData;
import com.quataren.exp.data.QueryFile;
import com.quataren.exp.ijkplayer.activities.VideoActivity;
import com.quataren.exp.utils.DateUtil;
import com.quataren.exp.widget.MyListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroClassDetailActivity extends FragmentActivity
{
	private MyListView listview_file;
	private MyListView listview_comment;
	private String message;
	private String time;
	private String name;
	private String pic;
	private String title;
	private String tid;
	private String doo;// 创建者
	private String ou;// 本人
	private String dt;// 挂载类型
	private TextView tvmessage;
	private TextView tvname;
	private TextView tvtime;
	private TextView tvtitle;
	private SimpleDraweeView imDraweeView;
	/**
	 * Only getQueryFile adds to this list, and nothing in this class clears it; it backs the file
	 * list adapter.
	 */
	private List<QueryFile> list_file = new ArrayList<QueryFile>();
	/**
	 * Holds only the page that getComment most recently parsed; it is cleared before each page is
	 * read.
	 */
	private List<MicroCommentData> list_comment = new ArrayList<MicroCommentData>();
	/**
	 * Collects every loaded page and backs the comment adapter. The long-press row position
	 * indexes this list when a delete is sent.
	 */
	private List<MicroCommentData> list_commentAll = new ArrayList<MicroCommentData>();
	private QueryFileAdapter adapter;
	MicroCommentAdapter adapterComment;
	/**
	 * One player shared by every MP3 dialog; initMp3Dialog resets it before it sets each new data
	 * source.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private TextView tvPushComment;
	String timeMP3;
	private LinearLayout linearBottom;
	private TextView tv_image;
	private TextView tv_listImage;
	private TextView tvClick;
	private TextView tvComment;
	private TextView tvLike;
	private TextView tvCommentCount;
	private ImageView imgClickLike;
	private TextView title_part2;
	private TextView title_part3;
	private TextView title_part4;
	/**
	 * Taken from "rs" in each comment response. "0" selects the like request and its icon, and any
	 * other value, including null, selects the unlike ones.
	 */
	private String rsType;
	int count = 0;
	/** 已下载项 **/
	private List<Integer> list_downed = new ArrayList<Integer>();
	int startTimeS = 0;
	int startTimeM = 0;
	int currenths = 0;
	int dialogtag = 0;
	/**
	 * Cleared by downLoad once a file has been written.
	 */
	private List<Integer> listDown = new ArrayList<Integer>();
	private int totalPosition = 0;
	private boolean isSeek = false;
	/**
	 * Zero-based comment page sent as "p". The load-more bar increments it, and a successful
	 * sendCommnet sets it back to 0.
	 */
	private int page = 0;
	/**
	 * Number of comments asked for per page, sent as "c".
	 */
	private int pagecount = 5;
	private int typeResume = 0;
	private String delpath = "";
	private int CommentCount;
	/**
	 * Server total from "ct". When it equals the number of loaded comments, the load-more bar is
	 * hidden.
	 */
	private int totlaCount;
	/**
	 * A spinner that cannot be cancelled, so only code can close it, as handler case 2 does.
	 */
	private ProgressDialog downloadDialog;
	private android.app.AlertDialog dialog;
	/**
	 * Set from the tapped PDF entry just before goToFile and forwarded in its extras; null until a
	 * PDF row is tapped.
	 */
	private String bdid;
	private String bdt;
	private String fileType;
	private int proToatalLen;
	private TextView tv_currentTime;
	private ProgressBar progressBar;
	/**
	 * Unchanged copy of the title extra. setMessage rewrites title into one character per line, so
	 * the launched activities get this copy.
	 */
	private String intentitle;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_micro_class_detail);
		// Views must be bound before setMessage and the request callbacks write into them.
		initViews();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Each value is read by key from the launching extras. tid is later parsed as an int for
		// every request URL.
		message = bundle.getString("message");
		time = bundle.getString("time");
		title = bundle.getString("title");
		intentitle = bundle.getString("title");
		pic = bundle.getString("pic");
		name = bundle.getString("name");
		tid = bundle.getString("tid");// 创建者doc
		doo = bundle.getString("doo");
		ou = bundle.getString("ou");
		dt = bundle.getString("dt");

		// The three requests are sent in this order, and each callback writes only to its own
		// views.
		getQueryFile();
		setMessage();
		getClickData();
		getComment();// 获取帖子的评论
		// Created here because handler case 2 hides it.
		initDownloadDialog();

		listview_file.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QueryFile mQueryFileBean = (QueryFile) parent.getItemAtPosition(position);
				// For dt "2" or "3", an odn that contains ".m3u8" is resolved with
				// Config.getVideoUrl and any other odn with Config.getDefaultUrl. For example,
				// "x/a.m3u8" takes the getVideoUrl branch and "x/a.mp4" takes the default branch.
				if (TextUtils.equals("2", mQueryFileBean.getDt()) || TextUtils.equals("3", mQueryFileBean.getDt())) {
					VideoActivity.intentTo(MicroClassDetailActivity.this, mQueryFileBean.getOdn().contains(".m3u8") ? Config
							.getVideoUrl(mQueryFileBean.getOdn()) : Config.getDefaultUrl(mQueryFileBean.getOdn()), mQueryFileBean.getDn(),
							mQueryFileBean.getDt());
				} else if (TextUtils.equals("1", mQueryFileBean.getDt())) {// PDF文件
					bdid = mQueryFileBean.getBdid();
					bdt = mQueryFileBean.getBdt();
					// The raw odn is passed as the path, so FileReaderDocActivity gets it
					// unresolved.
					goToFile(mQueryFileBean.getOdn());
				} else {
					Toast.makeText(MicroClassDetailActivity.this, "不存在的文件格式", Toast.LENGTH_SHORT).show();
				}
			}
		});

		listview_comment.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The delete confirmation opens only when doo equals ou; position is the row index
				// in list_commentAll.
				if (doo.equals(ou)) {

					initDialog("确认删除此条评论吗？", position);

				} else {
					ToastUtils.makeText(getApplicationContext(), "没有删除权限");
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});

	}

	protected void onStart() {
		super.onStart();
	}

	private void initDownloadDialog() {
		downloadDialog = new ProgressDialog(this);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置样式为环形进度条
		downloadDialog.setCancelable(false);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setTitle("提示");
		downloadDialog.setMessage("正在打开,请耐心等待~~");
	}

	/**
	 * Handler消息接收
	 */
	Handler handler = new Handler() {
		// The Handler is created with the activity, so it runs on the main looper. Only what == 2
		// does any work: it hides the spinner and opens msg.obj as a path. Cases 0 and 1 are
		// accepted and ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 进度条
				break;
			case 1:// 下载刷新
				break;
			case 2:
				String path = (String) msg.obj;
				// 打开文件
				downloadDialog.hide();
				goToFile(path);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * CLEAR_TOP brings an existing FileReaderDocActivity in the task to the front and finishes the
	 * activities above it. tid is sent under both "wid" and "tid", and bdid and bdt hold whatever
	 * the last PDF tap set.
	 */
	private void goToFile(String path) {
		Intent i = new Intent(MicroClassDetailActivity.this, FileReaderDocActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("wid", tid);
		bundle.putString("title", intentitle);// 需要标题
		bundle.putString("time", time);
		bundle.putString("message", message);
		bundle.putString("name", name);
		bundle.putString("pic", pic);
		bundle.putString("tid", tid);
		bundle.putString("doo", doo);
		bundle.putString("ou", ou);
		bundle.putString("bdid", bdid);
		bundle.putString("bdt", bdt);
		i.putExtras(bundle);
		startActivity(i);
	}

	/***
	 * 下载文件
	 * 
	 * @param urlStr
	 * @param targetFile
	 */
	private void downLoad(String urlStr, File targetFile) {

		// Copies the response in 1024-byte chunks until read returns -1. It then clears delpath
		// and listDown, closes both streams and posts what = 2 with urlStr as obj so handleMessage
		// opens it. Any exception is only printed, and then nothing is posted.
		try {
			// urlStr is relative; Config.getDefaultUrl turns it into the full address.
			URL urls = new URL(Config.getDefaultUrl(urlStr));
			URLConnection conn = urls.openConnection();
			InputStream is = conn.getInputStream();
			byte[] bs = new byte[1024];
			int len;
			OutputStream os = new FileOutputStream(targetFile);
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
			}
			delpath = "";
			listDown.clear();
			os.close();
			is.close();

			Message message = new Message();
			message.what = 2;
			message.obj = urlStr;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 用于播放器播放时间的转换
	public static String timeParse(long duration) {
		// Splits milliseconds into whole minutes and a remainder, rounds the remainder to seconds,
		// and zero-pads each part below 10. For example, 125400 gives minute 2 and remainder 5400,
		// which rounds to 5 seconds, so the result is "02:05".
		String time = "";
		long minute = duration / 60000;
		long seconds = duration % 60000;
		long second = Math.round((float) seconds / 1000);

		if (minute < 10) {
			time += "0";
		}
		time += minute + ":";

		if (second < 10) {
			time += "0";
		}
		time += second;
		return time;
	}

	/**
	 * Binds views and listeners only; setMessage and the request callbacks fill in the data later.
	 */
	private void initViews() {
		TitleBar mTitle = (TitleBar) findViewById(R.id.organzation_detial);
		mTitle.setTitleStr("详情", new OnClickListener() {
			@Override
			public void onClick(View v) {
				startBack();
			}
		});

		tvmessage = (TextView) findViewById(R.id.microclass_message);
		tvname = (TextView) findViewById(R.id.microclass_name);
		tvtime = (TextView) findViewById(R.id.microclass_time);
		tvtitle = (TextView) findViewById(R.id.microclass_title);
		listview_file = (MyListView) findViewById(R.id.microclassdetail_listview);
		listview_comment = (MyListView) findViewById(R.id.microclassdetail_list_comment);
		imDraweeView = (SimpleDraweeView) findViewById(R.id.microclass_icon);
		tvPushComment = (TextView) findViewById(R.id.microclassdetail_push_comment);
		linearBottom = (LinearLayout) findViewById(R.id.microclassdetail_bottom);

		// fileItem is a separate inflation of the file row layout, not a row of the list, so
		// tv_image points into that copy.
		View fileItem = LayoutInflater.from(this).inflate(R.layout.queryfiel_list_item, null);
		tv_image = (TextView) fileItem.findViewById(R.id.queryfile_image_status);
		tvClick = (TextView) findViewById(R.id.microclass_click);
		tvComment = (TextView) findViewById(R.id.microclass_comment);
		tvLike = (TextView) findViewById(R.id.microclass_like);
		tvCommentCount = (TextView) findViewById(R.id.microclassdetail_comment_count);
		imgClickLike = (ImageView) findViewById(R.id.microclassdetail_click_like);
		title_part2 = (TextView) findViewById(R.id.microclass_title_part2);
		title_part3 = (TextView) findViewById(R.id.microclass_title_part3);
		title_part4 = (TextView) findViewById(R.id.microclass_title_part4);
		
		tvPushComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens MicroCommentPushActivity with the same post extras plus dt.
				Intent intent = new Intent(getApplicationContext(), MicroCommentPushActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("wid", tid);
				bundle.putString("title", intentitle);
				bundle.putString("time", time);
				bundle.putString("message", message);
				bundle.putString("name", name);
				bundle.putString("pic", pic);
				bundle.putString("tid", tid);
				bundle.putString("doo", doo);
				bundle.putString("ou", ou);
				bundle.putString("dt", dt);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		imgClickLike.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The icon changes at once, before the server answers. After a successful request,
				// getComment sets it again from the new rsType. Type 1 goes with the like toast
				// and type 2 with the unlike toast, and position 0 is ignored for both.
				if ("0".equals(rsType)) {
					sendCommnet("", 1, tid, "已点赞", 0);
					imgClickLike.setImageResource(R.drawable.microclassdetail_like_sn);
				} else {
					sendCommnet("", 2, tid, "已取消点赞", 0);
					imgClickLike.setImageResource(R.drawable.microclassdetail_like_on);
				}
			}
		});

		/**
		 * 加载更多评论
		 * */
		linearBottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for the next page; getComment appends it to list_commentAll.
				page++;
				getComment();
			}
		});

	}

	/**
	 * 设置详情
	 */
	private void setMessage() {
		tvmessage.setText(message);
		tvname.setText(name);
		tvname.setTextColor(getResources().getColor(R.color.micro_text_color));
		// A title over 36 characters is cut to 35 and a "." is added, so at most 36 characters
		// stay.
		if (title.length() > 36) {
			title = title.substring(0, 35);
			title = title + ".";
		}
		// A newline follows each character, which doubles the length and stacks the title
		// vertically. A 9-character title becomes 18 characters.
		char[] titles = title.toCharArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < titles.length; i++) {
			sb.append(titles[i] + "\n");
		}
		title = sb.toString();
		tvtitle.setTextColor(getResources().getColor(R.color.studio_title_color));
		tvtitle.setTypeface(Typeface.DEFAULT_BOLD);
		// Splits the stacked text into 18-character chunks (9 characters plus 9 newlines) across
		// up to four views. For example, a 20-character title becomes 40 characters: tvtitle gets
		// 0–18, title_part2 gets 18–36 and title_part3 gets 36–40.
		if (title.length() <= 18) {
			tvtitle.setText(title);
		} else if (title.length() > 18 && title.length() <= 36) {
			tvtitle.setText(title.subSequence(0, 18));
			title_part2.setText(title.subSequence(18, title.length()));
		} else if (title.length() > 36 && title.length() <= 54) {
			tvtitle.setText(title.subSequence(0, 18));
			title_part2.setText(title.subSequence(18, 36));
			title_part3.setText(title.subSequence(36, title.length()));
		} else {
			tvtitle.setText(title.subSequence(0, 18));
			title_part2.setText(title.subSequence(18, 36));
			title_part3.setText(title.subSequence(36, 54));
			title_part4.setText(title.subSequence(54, title.length()));
		}
		tvtitle.setTextColor(getResources().getColor(R.color.studio_title_color));
		tvtitle.setTypeface(Typeface.DEFAULT_BOLD);
		// time must parse as a long, or NumberFormatException is thrown here;
		// DateUtil.formatEnDate formats the value.
		long times = Long.parseLong(time);
		tvtime.setText(DateUtil.formatEnDate(times));

		// Fresco decodes the avatar at 100x100, and passing the old controller lets the view reuse
		// it.
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(GstoneUtil.getHeadUri(pic))
				.setResizeOptions(new ResizeOptions(100, 100)).build();
		PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
				.setImageRequest(request).setOldController(imDraweeView.getController()).build();

		imDraweeView.setController(controller);

		// Aspect ratio 1 keeps the avatar square.
		imDraweeView.setAspectRatio(1);

	}

	/***
	 * 获取所有的文件
	 */
	private void getQueryFile() {
		// tid is parsed as an int, so a non-numeric tid throws before any request is sent.
		String url = "http://server.example/exp/QueryDeptDocs.do?v=1.0.0" + String.format("&ti=%1$s", Integer.parseInt(tid));
		HttpManager.getInstance().getWithNoToast(getApplicationContext(), url, new IJSONCallback() {

			@Override
			public void onFailure(int code, String description) {
			}

			@Override
			public void onSuccess(JSONObject json) {
				Log.e("Tag", "文件list===" + json.toString());
				try {
					String code = json.getString("c");
					String des = json.getString("d");
					// Only code "1000" builds the list; any other code shows the "d" text as a
					// toast.
					if ("1000".equals(code)) {
						JSONArray array = json.optJSONArray("dl");
						// Each element of "dl" is copied field by field into a QueryFile, and
						// missing fields become empty strings through optString.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.getJSONObject(i);
							QueryFile bean = new QueryFile();
							bean.setDid(object.optString("did"));
							bean.setDn(object.optString("dn"));
							bean.setDt(object.optString("dt"));
							bean.setO(object.optString("o"));
							bean.setOdn(object.optString("odn"));
							bean.setTs(object.optString("ts"));
							bean.setBdid(object.optString("bdid"));
							bean.setBdt(object.optString("bdt"));
							list_file.add(bean);
						}

						Log.i("Tag", "--------->" + list_file.toString() + "--->" + json.toString());

						// Each success creates a new adapter over the shared list_file and
						// list_downed.
						adapter = new QueryFileAdapter(list_file, MicroClassDetailActivity.this, list_downed);
						listview_file.setAdapter(adapter);
					} else {
						ToastUtils.makeText(getApplicationContext(), des);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// finally runs even when parsing throws, so an adapter set by an earlier
					// success is still refreshed.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

		});
	}

	/**
	 * Builds a modal dialog for _queryFile. It resets mPlayer, sets the resolved odn as the source
	 * and prepares it synchronously before the dialog is shown.
	 */
	public void initMp3Dialog(final QueryFile _queryFile) {
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_playmusic, null);
		final ImageView img_start = (ImageView) view.findViewById(R.id.microclassdetail_dialog_stop);
		TextView view1 = (TextView) view.findViewById(R.id.microclassdetail_dialog_title);
		TextView tv_time = (TextView) view.findViewById(R.id.microclassdetail_dialog_resTime);
		TextView view2 = (TextView) view.findViewById(R.id.microclassdetail_dialog_curTime);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.microclassdetail_dialog_progress);

		progressBar.setMax(proToatalLen);
		tv_time.setText(timeMP3);

		try {
			// reset returns the shared player to idle, so setDataSource may be called again. If
			// the load fails, the error is only printed.
			mPlayer.reset();
			mPlayer.setDataSource(Config.getDefaultUrl(_queryFile.getOdn()));
			Log.e("Tag", "devuser dataSource======= " + Config.getDefaultUrl(_queryFile.getOdn()));
			mPlayer.prepare();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int currentp = mPlayer.getCurrentPosition();
				Message msg = new Message();
				switch (v.getId()) {
				case R.id.microclassdetail_dialog_diamiss:// 取消
					dialog.dismiss();
					break;
				// Starts playback from wherever the prepared player is and switches the button
				// image.
				case R.id.microclassdetail_dialog_stop:// 开始
					mPlayer.start();
					img_start.setImageResource(R.drawable.play_music_start);
					break;
				default:
					break;
				}
			}

		};
		view.findViewById(R.id.microclassdetail_dialog_diamiss).setOnClickListener(clickListener);
		img_start.setOnClickListener(clickListener);
		view.findViewById(R.id.microclassdetail_dialog_forward).setOnClickListener(clickListener);
		view.findViewById(R.id.microclassdetail_dialog_back).setOnClickListener(clickListener);

		dialog.setView(view);
		// Neither the back key nor an outside tap closes the dialog; the dismiss button does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * 获取点击量++++++++++++++++++++
	 */
	private void getClickData() {
		// On "1000", the "cc", "rc" and "coc" fields fill the click, like and comment counters.
		// Any other code leaves them unchanged.
		String url = "http://server.example/exp/GetWktStatistics.do?v=1.0.0" + String.format("&wid=%1$s", Integer.parseInt(tid));
		HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {

			@Override
			public void onFailure(int code, String description) {

			}

			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (json.getString("c").equals("1000")) {
						tvClick.setText(json.optString("cc"));
						tvLike.setText(json.optString("rc"));
						tvComment.setText(json.optString("coc"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * 获取评论++++++++++++++++++++
	 */
	private void getComment() {
		// For example, tid "12" and page 1 give "&wid=12&p=1&c=5".
		String url = "http://server.example/exp/GetWktCommentList.do?v=1.0.0" + String.format("&wid=%1$s", Integer.parseInt(tid))
				+ String.format("&p=%1$s", page) + String.format("&c=%1$s", pagecount);
		HttpManager.getInstance().get(getApplicationContext(), url, new IJSONCallback() {

			@Override
			public void onFailure(int code, String description) {

			}

			@Override
			public void onSuccess(JSONObject json) {
				try {
					String code = json.getString("c");
					// "rs" and "ct" are read before the code check, so a response without "rs"
					// throws JSONException and is skipped as a whole.
					rsType = json.getString("rs");// 判断自己是否点赞
					totlaCount = json.optInt("ct");
					if (code.equals("1000")) {
						list_comment.clear();
						JSONArray array = json.optJSONArray("cl");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.optJSONObject(i);
							MicroCommentData bean = new MicroCommentData();
							bean.setCn(object.optString("cn"));
							bean.setCo(object.optString("co"));
							bean.setCp(object.optString("cp"));
							bean.setCu(object.optString("cu"));
							bean.setTs(object.optString("ts"));
							bean.setCi(object.optString("ci"));
							list_comment.add(bean);
						}
						// Pages pile up here, so fetching the same page twice without clearing
						// would list it twice. sendCommnet clears this list before it refetches
						// page 0.
						list_commentAll.addAll(list_comment);// 添加评论到评论集合

						CommentCount = list_commentAll.size();
						// Each response sets a new adapter over the whole collected list.
						adapterComment = new MicroCommentAdapter(list_commentAll, getApplicationContext());
						listview_comment.setAdapter(adapterComment);
						adapterComment.notifyDataSetChanged();
						// For example, with ct 12 and 5 per page, the bar shows after pages 0 and
						// 1 (5, then 10 loaded) and hides after page 2 (12 loaded). A ct of 0 with
						// nothing loaded also hides it.
						if (list_commentAll.size() > 0) {
							linearBottom.setVisibility(View.VISIBLE);
						}
						// 评论已全部加载时隐藏加载更多
						if (totlaCount == list_commentAll.size()) {
							linearBottom.setVisibility(View.GONE);
						}

						// Shows the server total, not the number loaded so far.
						tvCommentCount.setText("" + totlaCount);

						// Sets the like icon from the server state, the same mapping the click
						// handler uses.
						if ("0".equals(rsType)) {
							imgClickLike.setImageResource(R.drawable.microclassdetail_like_sn);
						} else {
							imgClickLike.setImageResource(R.drawable.microclassdetail_like_on);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/***
	 * 弹出提示框
	 *
	 * @param message
	 *            提示信息
	 **/
	private void initDialog(String message, final int positon) {
		// positon is captured for the confirm button, which sends type 3 for the comment at that
		// index.
		Dialog alertDialog = new android.app.AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendCommnet("", 3, tid, "删除成功", positon);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 发表评论++++++++++++++++++++
	 */
	private void sendCommnet(String content, final int type, String wid, final String message, int position) {
		String url = "http://server.example/exp/CommentWkt.do?v=1.0.0";
		try {
			JSONObject params = new JSONObject();
			// Only type 3 adds "cid", read from list_commentAll at position, so position must be a
			// valid index there.
			if (type == 3) {
				params.put("cid", list_commentAll.get(position).getCi());// del 时需要
			}

			params.put("wid", wid);
			params.put("c", content);
			params.put("t", type);
			// Posts the JSON body, with content as "c" and type as "t"; the trailing false is
			// passed to HttpManager unchanged.
			HttpManager.getInstance().post(this, url, params, new IJSONCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						String c = json.getString("c");
						if (c.equals("1000")) {
							ToastUtils.makeText(getApplicationContext(), message);
							// On "1000", message is shown as a toast. Paging then restarts at page
							// 0 with both lists emptied, so getComment rebuilds the list and
							// getClickData refreshes the counters.
							page = 0;
							list_comment.clear();
							list_commentAll.clear();
							getComment();// 获取评论
							getClickData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int code, String description) {
				}
			}, false);
		} catch (Exception e) {
			// Catches JSONException from put and an out-of-range position; either one is only
			// printed, and no request is sent.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts MicroClassActivity through startBack. The method returns false for every
		// key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			startBack();
			break;

		default:
			break;
		}
		return false;
	}

	private void startBack() {
		// CLEAR_TOP returns to an existing MicroClassActivity in the task. doo is passed under the
		// key "do", and this method does not call finish.
		Intent intent = new Intent(getApplicationContext(), MicroClassActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("do", doo);
		bundle.putString("ou", ou);
		bundle.putString("dt", dt);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	public volatile boolean exits = false;


	/**
	 * Once posted, it reschedules itself on handler every 1000 ms and sends what = 0, which
	 * handleMessage ignores. It keeps running until it is removed from handler.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			handler.postDelayed(this, 1000);
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}
	};


}

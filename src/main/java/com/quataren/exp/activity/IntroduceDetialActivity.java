/*
 * Shows a cloud document in a BDocView, and above it an IjkVideoView that plays either a recorded
 * or a live stream, chosen from the "ls" field of the VideoLiveBean passed in. onCreate reads the
 * extras, binds the views, loads the document, sets up the player and then picks the stream path;
 * if no path results, the video view is hidden. Dragging on the parent layout moves the video view
 * under the finger. Both the back key and the title's right-hand action close the screen and
 * broadcast "action.refreshFriend" with isRefresh set to "1".
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.baidu.bdocreader.BDocInfo;
import com.baidu.bdocreader.BDocView;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.VideoLiveBean;
import com.quataren.exp.ijkplayer.content.RecentMediaStorage;
import com.quataren.exp.ijkplayer.fragments.TracksFragment;
import com.quataren.exp.ijkplayer.widget.media.AndroidMediaController;
import com.quataren.exp.ijkplayer.widget.media.IjkVideoView;
import com.quataren.exp.interfaces.IMedieaControllerInterface;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * 描述信息
 */
public class IntroduceDetialActivity extends Activity implements
		View.OnTouchListener, TracksFragment.ITrackHolder {

	private BDocView bDocView;
	private BDocInfo bDocInfo;

	private RelativeLayout layoutParent;

	/**
	 * Vertical offset that moveViewByLayout subtracts from the raw touch y; only ACTION_DOWN sets
	 * it.
	 */
	private int topTitleHeight;

	private String bdid;
	private String bdt;
	private String dn;

	private VideoLiveBean detialBean;

	private IjkVideoView videoView;
	private TableLayout mHudView;
	private AndroidMediaController mMediaController;

	private String videoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_introduce_detial);

		// The Intent must carry extras, and "bdid" must not be null, because initDoc calls
		// contains on it.
		bdid = getIntent().getExtras().getString("bdid");
		bdt = getIntent().getExtras().getString("bdt");
		dn = getIntent().getExtras().getString("dn");
		detialBean = (VideoLiveBean) getIntent().getExtras().getSerializable(
				"detile");
		Log.i("Tag", "yq------>detialBean---->" + detialBean.toString());

		// Views must be bound before initDoc and initIjkPlayer use them, and setVideoPlay must
		// choose videoPath before it is checked below.
		initTitle();
		initView();
		initDoc();
		initIjkPlayer();

		setVideoPlay();

		if (TextUtils.isEmpty(videoPath)) {
			videoView.setVisibility(View.GONE);
		} else {
			videoView.setVideoPath(videoPath);
			videoView.start();
			videoView
					.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(IMediaPlayer iMediaPlayer) {
							if (detialBean != null
									&& TextUtils.equals("2",
											detialBean.ls)) {
								videoView.setVisibility(View.GONE);
								ToastUtils.makeText(getApplicationContext(),
										"主播已结束直播");
							}
						}
					});

			// For ls "3" the listener returns false, so touches reach the video view's own
			// handling; for any other value it returns true and consumes them.
			videoView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (TextUtils.equals("3",
							detialBean.ls)) {
						return false;
					} else {
						return true;
					}
				}
			});
		}
	}

	private void initIjkPlayer() {
		mMediaController = new AndroidMediaController(this, false);
		// Loads the native player libraries; the "Once" in the name indicates that later calls
		// from other screens do not load them again.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

		// Both controller callbacks are empty, so play and pause events cause no extra work here.
		videoView.setMediaController(mMediaController,
				new IMedieaControllerInterface() {
					@Override
					public void onStart() {

					}

					@Override
					public void onPause() {

					}
				});

		videoView.setHudView(mHudView);
	}

	private void setVideoPlay() {
		if (detialBean != null) {

			if (TextUtils.equals("3", detialBean.ls)) {
				videoPath = detialBean.va.replace("\\", "");
			} else if (TextUtils.equals("2", detialBean.ls)) {
				videoPath = detialBean.la.replace("\\", "");
			}

			if (!TextUtils.isEmpty(videoPath)) {
				new RecentMediaStorage(this).saveUrlAsync(videoPath);
			}

			// Stops any playback that is already running before onCreate sets the new path and
			// starts it.
			if (videoView.isPlaying()) {
				videoView.pause();
				videoView.stopPlayback();
				videoView.release(true);
				videoView.stopBackgroundPlay();
				IjkMediaPlayer.native_profileEnd();
			}
		}
	}

	private void initTitle() {
		TitleBar mTitle = (TitleBar) findViewById(R.id.introduce_tiltle);
		// The first listener is the right-hand action of the title bar and matches the back-key
		// path in onKeyDown: finish, then broadcast the refresh request. The title text is dn.
		mTitle.setRightStr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent();
				intent.setAction("action.refreshFriend");
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra("isRefresh", "1");
				sendBroadcast(intent);
			}
		}, dn, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void initView() {
		bDocView = (BDocView) findViewById(R.id.introduce_bdocView);
		layoutParent = (RelativeLayout) findViewById(R.id.introduceDetial_parent);
		videoView = (IjkVideoView) findViewById(R.id.introduceDetile_ijkview);
		layoutParent.setOnTouchListener(this);
		mHudView = (TableLayout) findViewById(R.id.introduceDetial_hubView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is torn down whether it is playing, paused or done.
		videoView.pause();
		videoView.stopPlayback();
		videoView.release(true);
		videoView.stopBackgroundPlay();
		IjkMediaPlayer.native_profileEnd();
	}

	private void initDoc() {
		final String host = "BCEDOC";
		final String localFileDir = "";
		final String token = "TOKEN";

		final int totalPage = 1;
		final int startPage = 0;

		// Keeps only the part before the first underscore, so "abc_2" becomes "abc"; a bdid with
		// no underscore is left unchanged.
		if (bdid.contains("_")) {
			bdid = bdid.substring(0, bdid.indexOf("_"));
		}

		// Builds the document request with one page in total, starting at page 0, and an empty
		// local cache directory.
		bDocInfo = new BDocInfo(host, bdid, bdt, token)
				.setLocalFileDir(localFileDir).setTotalPage(totalPage)
				.setStartPage(startPage);

		Log.i("Tag", "yq---->bDocInfo" + bDocInfo.toString());

		bDocView.setOnDocLoadStateListener(new BDocView.OnDocLoadStateListener() {
			@Override
			public void onDocLoadComplete() {
			}

			@Override
			public void onDocLoadFailed(String errorDesc) {
				Log.d("test", "onDocLoadFailed errorDesc=" + errorDesc);
				if (errorDesc.startsWith("BDOCINFO_CHECK_FAILED")) {
					Log.d("test", "bdocInfo is invalid");

				} else if (errorDesc.startsWith("LOAD_RENDER_FALED")) {
					Log.d("test",
							"load render failed, please connect to Baidu Cloud");

				} else if (errorDesc.startsWith("RENDER_INTERNAL_ERROR")) {
					Log.d("test", "render error, may be the token is expired");
					// Takes the text after the first "=" and removes every ")". For example,
					// "RENDER_INTERNAL_ERROR(code=5)" splits into "RENDER_INTERNAL_ERROR(code" and
					// "5)", and this yields "5".
					String code = errorDesc.split("=")[1].replace(")", "");
					Log.d("test", "render error, code=" + code);
				}
			}

			@Override
			public void onCurrentPageChanged(int totalPage) {
			}
		});

		bDocView.loadDoc(bDocInfo);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {

		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The array is newly created and never filled, so location[1], and with it
			// topTitleHeight, is 0.
			int[] location = new int[2];
			topTitleHeight = location[1];

			break;
		case MotionEvent.ACTION_MOVE:
			moveViewByLayout(videoView, (int) motionEvent.getRawX(),
					(int) motionEvent.getRawY());
			break;
		}

		// Returning true consumes the whole gesture, so the parent goes on receiving the
		// ACTION_MOVE events after ACTION_DOWN.
		return true;
	}

	private void moveViewByLayout(View view, int x, int y) {
		// Centres the view on the touch point. For example, a 200×100 view at raw (300, 500) with
		// offset 0 is laid out at left 200, top 450, right 400, bottom 550.
		int left = x - videoView.getWidth() / 2;
		int top = y - topTitleHeight - videoView.getHeight() / 2;

		int right = left + view.getWidth();
		int bottom = top + view.getHeight();
		view.layout(left, top, right, bottom);
	}

	@Override
	public ITrackInfo[] getTrackInfo() {
		// Returns null before the view is bound; getSelectedTrack returns -1 in the same case.
		if (videoView == null)
			return null;

		return videoView.getTrackInfo();
	}

	@Override
	public void selectTrack(int stream) {
		videoView.selectTrack(stream);
	}

	@Override
	public void deselectTrack(int stream) {
		videoView.deselectTrack(stream);
	}

	@Override
	public int getSelectedTrack(int trackType) {
		if (videoView == null)
			return -1;

		return videoView.getSelectedTrack(trackType);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key does not consume the event; it still calls the superclass after finishing
		// and broadcasting the refresh.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			Intent intent = new Intent();
			intent.setAction("action.refreshFriend");
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra("isRefresh", "1");
			sendBroadcast(intent);
		}

		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Plays an ended meeting's replay from the address in the passed bean, or shows that there is no
 * replay. The title bar's back action and the status line are wired up before playback starts.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.bean.VideoMeetingListBean;
import com.quataren.exp.ijkplayer.widget.media.AndroidMediaController;
import com.quataren.exp.ijkplayer.widget.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The replay of an ended meeting (bundle bean: mt title, va replay address).
 */
public class VideoMeetingPlayedActivity extends Activity {

	private IjkVideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);
		VideoMeetingListBean bean = (VideoMeetingListBean) getIntent().getExtras().getSerializable("bean");
		TitleBar mTitle = (TitleBar) findViewById(R.id.video_title);
		mTitle.setTitleStr(bean.getMt(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TextView tvStatus = (TextView) findViewById(R.id.video_status);
		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		// With no address, the player is hidden, 暂无会议回放 is shown, and no player library is loaded.
		if (TextUtils.isEmpty(bean.getVa())) {
			mVideoView.setVisibility(View.GONE);
			tvStatus.setText("暂无会议回放");
			return;
		}
		tvStatus.setText("会议回放");
		// The native player libraries must be loaded before the view starts playing.
		IjkMediaPlayer.loadLibrariesOnce(null);
		mVideoView.setMediaController(new AndroidMediaController(this, false), null);
		mVideoView.setHudView((TableLayout) findViewById(R.id.video_hud));
		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// Only the status text changes when playback ends; the screen stays open.
				tvStatus.setText("回放结束");
			}
		});
		mVideoView.setVideoPath(bean.getVa().replace("\\", ""));
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped when the screen goes away, so it does not keep playing after the
		// screen has closed.
		mVideoView.stopPlayback();
	}
}

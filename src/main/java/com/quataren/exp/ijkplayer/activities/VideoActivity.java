/*
 * Opened through intentTo, this screen shows a title bar whose back action finishes it, a status
 * line, and an IjkVideoView that starts playing the given path at once. onStop pauses playback,
 * and onStart resumes it only if it was playing or still preparing. onDestroy frees the player.
 */
package com.quataren.exp.ijkplayer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.base.TitleBar;
import com.quataren.exp.ijkplayer.widget.media.AndroidMediaController;
import com.quataren.exp.ijkplayer.widget.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one video or audio file (extras videoPath, videoTitle, dt: "2" video, "3" audio).
 */
public class VideoActivity extends Activity {

	private IjkVideoView mVideoView;
	private boolean mWasPlaying;

	public static void intentTo(Context context, String videoPath, String videoTitle, String dt) {
		Intent intent = new Intent(context, VideoActivity.class);
		intent.putExtra("videoPath", videoPath);
		intent.putExtra("videoTitle", videoTitle);
		intent.putExtra("dt", dt);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video);
		String path = getIntent().getStringExtra("videoPath");
		TitleBar mTitle = (TitleBar) findViewById(R.id.video_title);
		mTitle.setTitleStr(getIntent().getStringExtra("videoTitle"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TextView tvStatus = (TextView) findViewById(R.id.video_status);
		// dt "3" picks the audio status text; any other value, including none, picks the video
		// one.
		tvStatus.setText("3".equals(getIntent().getStringExtra("dt")) ? "音频播放中" : "视频播放中");

		// Loads the player's native libraries before setVideoPath makes any IjkMediaPlayer.
		IjkMediaPlayer.loadLibrariesOnce(null);
		mVideoView = (IjkVideoView) findViewById(R.id.video_view);
		// No controller listener is passed, so start and pause are reported to no one.
		mVideoView.setMediaController(new AndroidMediaController(this, false), null);
		mVideoView.setHudView((TableLayout) findViewById(R.id.video_hud));
		mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				tvStatus.setText("播放完毕");
			}
		});
		mVideoView.setVideoPath(path);
		// Called before preparation ends, so the view only records the request and plays once the
		// player is prepared.
		mVideoView.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resumes only what onStop paused; the flag is cleared so that a later onStart without a
		// stop in between does nothing.
		if (mWasPlaying) {
			mWasPlaying = false;
			mVideoView.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// getDuration is -1 until prepared, so a start still waiting for preparation counts too.
		mWasPlaying = mVideoView.isPlaying() || mVideoView.getDuration() < 0;
		// pause also drops a pending start, which is why the state is recorded before it.
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases the player.
		mVideoView.stopPlayback();
	}
}

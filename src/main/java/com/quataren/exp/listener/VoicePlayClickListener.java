/*
 * There is one listener per voice row, but all of them share static playback state, so a single
 * MediaPlayer serves the whole list. onClick first stops whatever is playing. It then looks for
 * the audio in order: the local recording, the stored downloaded file, and last a download whose
 * callback plays the file on the UI thread. playVoice sets the shared state and the row animation
 * only after the player has started. stopPlayVoice, reached by a tap or by completion, clears that
 * state and refreshes the adapter.
 */
package com.quataren.exp.listener;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.easemob.chat.EMMessage;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.common.utils.LogUtil;
import com.quataren.exp.R;
import com.quataren.exp.db.LocalDataManager;

import java.io.File;

/**
 * Plays a voice message when its row is tapped: the sender's own recording ("localPath") or the
 * stored copy of the uploaded file ("on"), downloaded first when there is none. One voice plays
 * at a time; tapping the playing one stops it. A received voice is marked as listened.
 */
public class VoicePlayClickListener implements View.OnClickListener {

	private static final String TAG = "VoicePlayClickListener";

	/**
	 * Shared by all rows; true only from a successful start until stopPlayVoice.
	 */
	public static boolean isPlaying = false;
	/** The id of the message being played, or null. */
	public static String playMsgId;
	private static MediaPlayer mediaPlayer;
	/**
	 * The listener whose row is playing; onClick stops playback through it so that the right row's
	 * icon is reset.
	 */
	private static VoicePlayClickListener current;
	/** The id of the message most recently tapped to play. */
	private static String pendingMsgId;

	private final EMMessage message;
	private final ImageView voiceIcon;
	private final ImageView unreadDot;
	private final BaseAdapter adapter;
	private final Activity activity;

	public VoicePlayClickListener(EMMessage message, ImageView voiceIcon, ImageView unreadDot,
			BaseAdapter adapter, Activity activity, String toUser) {
		this.message = message;
		this.voiceIcon = voiceIcon;
		this.unreadDot = unreadDot;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// Checked before stopping, because stopPlayVoice clears playMsgId. Tapping the row
			// that is playing only stops it.
			boolean same = message.getMsgId().equals(playMsgId);
			current.stopPlayVoice();
			if (same) {
				return;
			}
		}
		pendingMsgId = message.getMsgId();
		// Only this row's own recording path is tried here; a path that is not an existing file
		// falls through to the object name.
		File local = new File(message.getStringAttribute("localPath", ""));
		if (local.isFile()) {
			playVoice(local.getAbsolutePath());
			return;
		}
		final String objectName = message.getStringAttribute("on", "");
		try {
			File stored = MyFileStorage.getMyFile(activity, objectName);
			if (stored != null && stored.isFile()) {
				playVoice(stored.getAbsolutePath());
				return;
			}
			// The callback moves to the UI thread before it touches the player or any views.
			MyFileStorage.downloadFile(activity, objectName, new SaveCallback() {
				@Override
				public void onSuccess(String name) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Plays only if nothing started in the meantime and this row is still
							// the latest one tapped. Example: tap A, then B before A's file
							// arrives, and A's download never plays.
							if (isPlaying || !message.getMsgId().equals(pendingMsgId)) {
								return;
							}
							try {
								playVoice(MyFileStorage.getMyFile(activity, objectName).getAbsolutePath());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void onProgress(String name, int current, int total) {
				}

				@Override
				public void onFailure(String name, OSSException e) {
					LogUtil.e(TAG, "voice not downloaded: " + name);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared state is set only after start succeeds, so a file that cannot be prepared leaves
	 * isPlaying false and no row marked.
	 */
	private void playVoice(String path) {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Completion resets the state and the icon the same way a second tap does.
					stopPlayVoice();
				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
			LogUtil.e(TAG, "voice not playable: " + e);
			return;
		}
		isPlaying = true;
		playMsgId = message.getMsgId();
		current = this;
		// The drawable depends on message direction; the cast below needs both resources to be
		// animation drawables.
		voiceIcon.setImageResource(message.direct == EMMessage.Direct.RECEIVE
				? R.drawable.voice_from_icon : R.drawable.voice_to_icon);
		((AnimationDrawable) voiceIcon.getDrawable()).start();
		// A received voice is marked as listened once: in memory, on screen and in the local
		// database.
		if (message.direct == EMMessage.Direct.RECEIVE && !message.isListened()) {
			message.setListened(true);
			if (unreadDot != null) {
				unreadDot.setVisibility(View.INVISIBLE);
			}
			LocalDataManager.getInstance(activity).updateChatMessageVoiceListener(message);
		}
	}

	/**
	 * Works with or without a player. It sets this row's icon back to a fixed image chosen by
	 * direction, and notifyDataSetChanged redraws the rows whose dots or icons changed.
	 */
	public void stopPlayVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		playMsgId = null;
		current = null;
		voiceIcon.setImageResource(message.direct == EMMessage.Direct.RECEIVE
				? R.drawable.chatfrom_voice_playing : R.drawable.chatto_voice_playing);
		adapter.notifyDataSetChanged();
	}
}

/*
 * Collects groups of text and pictures plus at most one audio and one video, then publishes them
 * as a feed. The adapter edits the groups and reports audio recording and replace decisions
 * through the IRecordeCallback methods. Results from the camera, album, music picker and video
 * picker arrive in onActivityResult and go to the group the adapter marks as current. On 发布,
 * onRightClick builds one flat file list in a fixed order, upload sends the files one at a time,
 * and post matches the returned keys back to that order before send posts the JSON. upload and
 * send are static so WriteFeedActivity can reuse them.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.config.Config;
import com.quataren.common.net.HttpManager;
import com.quataren.common.net.IJSONCallback;
import com.quataren.common.storage.MyFileStorage;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.PublishFeedAdapter;
import com.quataren.exp.bean.PublishFeedBean;
import com.quataren.exp.interfaces.IRecordeCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布动态: groups of text and pictures (PublishFeedAdapter), the first group also with an audio
 * (recorded or a local mp3) and a video (recorded or picked). 发布 uploads every file to the file
 * store, then posts the feed {c, il, pl:[{c, il}], au, vd, vs, it, fwa}.
 */
public class PublishFeedActivity extends GStoneBaseActivity implements IRecordeCallback {

	/** An audio / a video is attached and kept (tapping its cell asks whether to replace it). */
	public static boolean ISPLAYINGAUDIO = false;
	public static boolean ISPLAYINGVIDEO = false;

	/**
	 * Request codes that onActivityResult switches on. A result with any other code still reaches
	 * notifyDataSetChanged but changes no data.
	 */
	private static final int OPEN_CAMERA = 0;
	private static final int ADD_IMAGE = 100;
	private static final int OPEN_MUSIC = 300;
	private static final int OPEN_VIDEO = 400;

	/**
	 * initView seeds this with one group, so index 0 always exists. post walks the groups in this
	 * same order when it hands out upload keys.
	 */
	private List<PublishFeedBean> mGroups = new ArrayList<PublishFeedBean>();
	private PublishFeedAdapter mAdapter;
	private TextView mAudioTv;
	private TextView mVideoTv;
	/**
	 * Null means no audio is attached. setAudio keeps this field, the label and ISPLAYINGAUDIO in
	 * step.
	 */
	private String mAudioPath;
	private String mVideoPath;
	/**
	 * Thumbnail of a recorded video. It stays null for a video picked from the gallery, because
	 * OPEN_VIDEO calls setVideo(video, null).
	 */
	private String mVideoShotPath;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_publish_feed, null);
	}

	@Override
	protected void initView() {
		setTitle("发布动态");
		setRightTitle("发布");
		// The flags are static and outlive an earlier instance of this screen, so a new composer
		// clears them.
		ISPLAYINGAUDIO = false;
		ISPLAYINGVIDEO = false;
		mGroups.add(new PublishFeedBean(0));
		mAdapter = new PublishFeedAdapter(this, mGroups, this);
		((ListView) findViewById(R.id.publish_feed_lv)).setAdapter(mAdapter);
		mAudioTv = (TextView) findViewById(R.id.publish_feed_audio_tv);
		mVideoTv = (TextView) findViewById(R.id.publish_feed_video_tv);
		// The launching intent may already carry a recorded video.
		takeVideo(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The recorder comes back to the running instance with a new intent, so that intent is
		// checked the same way.
		takeVideo(intent);
	}

	/** The small-video recorder comes back to this screen with the video and its thumbnail. */
	private void takeVideo(Intent intent) {
		String video = intent.getStringExtra(MediaRecorderActivity.VIDEO_URI);
		// A plain launch with no video leaves the current video untouched.
		if (!TextUtils.isEmpty(video)) {
			setVideo(video, intent.getStringExtra(MediaRecorderActivity.VIDEO_SCREENSHOT));
		}
	}

	private void setAudio(String path) {
		mAudioPath = path;
		// While the flag stays true, tapping the cell asks whether to replace the audio instead of
		// choosing a new one directly.
		ISPLAYINGAUDIO = path != null;
		mAudioTv.setVisibility(path != null ? View.VISIBLE : View.GONE);
		mAudioTv.setText(path != null ? "音频：" + new File(path).getName() : "");
	}

	private void setVideo(String path, String shot) {
		mVideoPath = path;
		mVideoShotPath = shot;
		ISPLAYINGVIDEO = path != null;
		mVideoTv.setVisibility(path != null ? View.VISIBLE : View.GONE);
		mVideoTv.setText(path != null ? "视频：" + new File(path).getName() : "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// The adapter position is clamped to the last group. For example, position 3 with 2 groups
		// selects index 1.
		PublishFeedBean group = mGroups.get(Math.min(mAdapter.getCurPostion(), mGroups.size() - 1));
		switch (requestCode) {
		case OPEN_CAMERA:
			// The camera writes to the adapter's file and returns no path, so a picture is added
			// only if that file really exists.
			if (mAdapter.getCameraFile().exists()) {
				group.addList(mAdapter.getCameraFile().getAbsolutePath());
			}
			break;
		case ADD_IMAGE:
			// data can be null even with RESULT_OK, so it is checked before the extra is read.
			ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("add_image_bundle");
			if (paths != null && paths.size() > 0) {
				group.addList(paths);
			}
			break;
		case OPEN_MUSIC:
			if (data != null && data.getStringExtra("path") != null) {
				setAudio(data.getStringExtra("path"));
			}
			break;
		case OPEN_VIDEO:
			String video = data == null ? null : pathOf(data.getData());
			if (video != null) {
				setVideo(video, null);
			}
			break;
		}
		// Refreshes the list after every accepted result, including ones that changed nothing.
		mAdapter.notifyDataSetChanged();
	}

	/** The file behind a media-store Uri (a file Uri is its own path). */
	private String pathOf(Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path. Any other Uri is looked up in its DATA column, and a
		// missing row gives null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor c = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		try {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public void isPLayingAudio() {
		// Clears the flag only; the stored audio path is left as it is.
		ISPLAYINGAUDIO = false;
	}

	@Override
	public void isPLayingVideo() {
		ISPLAYINGVIDEO = false;
	}

	@Override
	public void isStartRecoder() {
		ISPLAYINGAUDIO = false;
	}

	@Override
	public void getFileName(File file) {
		// A newly recorded audio replaces any earlier audio or picked mp3.
		setAudio(file.getAbsolutePath());
	}

	@Override
	public void cancelCoverAudio() {
		// Replacing was cancelled, so the flag is true again only if an audio is still attached.
		ISPLAYINGAUDIO = mAudioPath != null;
	}

	@Override
	public void cancelCoverVideo() {
		ISPLAYINGVIDEO = mVideoPath != null;
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	protected void onRightClick() {
		// Files go in this fixed order: every group's pictures, then the audio, then the video,
		// then its thumbnail. For example, group A with 2 pictures, group B with 1, an audio and a
		// recorded video give [a1, a2, b1, audio, video, shot].
		final List<String> files = new ArrayList<String>();
		boolean hasText = false;
		for (PublishFeedBean group : mGroups) {
			files.addAll(group.getUploadImg());
			// The text check is true as soon as any group has non-blank text.
			hasText |= !TextUtils.isEmpty(group.getEdContent().trim());
		}
		// This count is taken before any media is added, so it counts pictures only (3 in the
		// example). upload uses it to choose how each file is stored, and post uses it to split
		// the keys.
		final int pictureCount = files.size();
		if (mAudioPath != null) {
			files.add(mAudioPath);
		}
		if (mVideoPath != null) {
			files.add(mVideoPath);
			if (mVideoShotPath != null) {
				files.add(mVideoShotPath);
			}
		}
		// Refuses to publish only when there is no text and no file at all. Text alone is enough.
		if (!hasText && files.isEmpty()) {
			ToastUtils.makeText(this, "请输入要发布的内容");
			return;
		}
		showLoadingDialog();
		// Starting with an empty key list makes upload begin at index 0.
		upload(this, files, pictureCount, new ArrayList<String>(), new Uploaded() {
			@Override
			public void onUploaded(List<String> keys) {
				post(keys, pictureCount);
			}

			@Override
			public void onFailed() {
				hideLoadingDialog();
				ToastUtils.makeText(PublishFeedActivity.this, "上传失败，请重试");
			}
		});
	}

	private void post(List<String> keys, int pictureCount) {
		try {
			JSONObject params = new JSONObject();
			StringBuilder text = new StringBuilder();
			JSONArray groups = new JSONArray();
			int k = 0;
			for (PublishFeedBean group : mGroups) {
				List<String> groupKeys = group.getUpLoadResult();
				// Gives each group as many keys as it has pictures, moving k forward. In the
				// example, A gets keys 0 and 1 and B gets key 2.
				for (int i = group.getUploadImg().size(); i > 0; i--) {
					groupKeys.add(keys.get(k++));
				}
				String content = group.getEdContent().trim();
				if (content.length() > 0) {
					// Joins the non-blank texts with newlines. A group with no text still gets an
					// entry in pl.
					text.append(text.length() > 0 ? "\n" : "").append(content);
				}
				groups.put(new JSONObject().put("c", content).put("il", new JSONArray(groupKeys)));
			}
			params.put("c", text.toString());
			// The first pictureCount keys are all the pictures, in group order.
			params.put("il", new JSONArray(keys.subList(0, pictureCount)));
			params.put("pl", groups);
			// The media keys follow the pictures. In the example, au is keys[3], vd is keys[4] and
			// vs is keys[5].
			k = pictureCount;
			if (mAudioPath != null) {
				params.put("au", keys.get(k++));
			}
			if (mVideoPath != null) {
				params.put("vd", keys.get(k++));
				if (mVideoShotPath != null) {
					params.put("vs", keys.get(k));
				}
			}
			send(this, params);
		} catch (Exception e) {
			hideLoadingDialog();
			e.printStackTrace();
		}
	}

	/** Posts a feed {params, it, fwa} and closes the composer when it is published. */
	static void send(final GStoneBaseActivity activity, JSONObject params) throws Exception {
		// Adds fixed fields to the caller's own params object, which is changed in place.
		params.put("it", 2);
		params.put("fwa", "16");
		HttpManager.getInstance().post(activity, Config.getPublishGreenStoneCircleFeedUrl(), params, new IJSONCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				activity.hideLoadingDialog();
				ToastUtils.makeText(activity, "发布成功");
				// Sets the static flag on GreenStoneCircleFragment before closing the composer.
				GreenStoneCircleFragment.IS_SEND_FEED_SUCCESS = true;
				activity.finish();
			}

			@Override
			public void onFailure(int code, String description) {
				activity.hideLoadingDialog();
				ToastUtils.makeText(activity, "发布失败");
			}
		});
	}

	/**
	 * onUploaded receives one key per file, in file order. onFailed is called at most once per
	 * chain, because the chain stops there.
	 */
	interface Uploaded {
		void onUploaded(List<String> keys);

		void onFailed();
	}

	/**
	 * Puts the files into the file store one after another (the first pictureCount as feed
	 * pictures, the others as media files) and hands their keys over on the UI thread.
	 */
	static void upload(final Activity activity, final List<String> files, final int pictureCount,
			final List<String> keys, final Uploaded uploaded) {
		// The number of keys collected so far is the index of the next file, so each call uploads
		// one file and recurses. An empty file list calls onUploaded at once with no keys.
		final int index = keys.size();
		if (index == files.size()) {
			uploaded.onUploaded(keys);
			return;
		}
		SaveCallback callback = new SaveCallback() {
			@Override
			public void onSuccess(final String objectKey) {
				// The key is stored and the next upload started on the UI thread, so keys is only
				// changed on that thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						keys.add(objectKey);
						upload(activity, files, pictureCount, keys, uploaded);
					}
				});
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}

			@Override
			public void onFailure(String objectKey, OSSException ossException) {
				// The first failure ends the chain and no later file is uploaded.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						uploaded.onFailed();
					}
				});
			}
		};
		try {
			// Files before pictureCount are stored as feed pictures; the audio, video and
			// thumbnail are stored as plain files.
			if (index < pictureCount) {
				MyFileStorage.uploadFeedPicture(activity, files.get(index), callback);
			} else {
				MyFileStorage.upMyloadFile(activity, files.get(index), callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uploaded.onFailed();
		}
	}
}

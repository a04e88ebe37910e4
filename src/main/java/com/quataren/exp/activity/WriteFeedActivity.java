/*
 * Writes a feed of text and up to 9 pictures. Pictures arrive through intents: the album returns
 * to this instance with a photos extra, and the viewer returns its remaining list as an activity
 * result. Both go through addPhotos, which limits the count and drops duplicates, and showPictures
 * rebuilds the grid from mPhotos. 发布 reuses PublishFeedActivity.upload and send, with every file
 * counted as a picture.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.common.utils.ToastUtils;
import com.quataren.exp.R;
import com.quataren.exp.adapter.WriteFeedPictureAdapter;
import com.quataren.exp.data.ImageItem;
import com.quataren.exp.data.WriteFeedPictureBean;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发表动态 with text and up to 9 pictures picked from the album (ImageChooseActivity, ID 3, which
 * comes back here with photos); 发布 uploads the pictures and posts the feed {c, il, it, fwa}.
 */
public class WriteFeedActivity extends GStoneBaseActivity implements WriteFeedPictureAdapter.WriteFeedPictureOnClick {

	/**
	 * The cap shared by addPhotos and cells, and so also by the add-button rule.
	 */
	static final int MAX_PHOTO_NUM = 9;

	private EditText mContentEt;
	private WriteFeedPictureAdapter mAdapter;
	/**
	 * The picture paths in grid order. This is the one list the grid is rebuilt from.
	 */
	private ArrayList<String> mPhotos = new ArrayList<String>();

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_write_feed, null);
	}

	@Override
	protected void initView() {
		setTitle("发表动态");
		setRightTitle("发布");
		mContentEt = (EditText) findViewById(R.id.write_feed_et);
		mAdapter = new WriteFeedPictureAdapter(this, this);
		((MyGridView) findViewById(R.id.write_feed_picture_gv)).setAdapter(mAdapter);
		// The launching intent may already carry picked photos.
		addPhotos(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The album returns to the running instance with a new intent.
		addPhotos(intent);
	}

	private void addPhotos(Intent intent) {
		addPhotos(mPhotos, intent);
		showPictures();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The viewer hands back the pictures left after its 删除.
		if (requestCode == IntentUtils.PHOTO_VIEWER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			// The viewer's list replaces mPhotos, so pictures deleted there disappear here.
			mPhotos.clear();
			addPhotos(data);
		}
	}

	/** Adds the pictures the album hands back (extra "photos") to photos, at most 9, none twice. */
	static void addPhotos(List<String> photos, Intent intent) {
		ArrayList<String> picked = intent.getStringArrayListExtra("photos");
		if (picked != null) {
			for (String photo : picked) {
				// Keeps the cap and drops duplicates. For example, with 8 held and [x, y] picked,
				// x is added to reach 9 and y is dropped; a path already held is skipped.
				if (photos.size() < MAX_PHOTO_NUM && !photos.contains(photo)) {
					photos.add(photo);
				}
			}
		}
	}

	/** The cells of the pictures, then the add button while fewer than 9. */
	static List<WriteFeedPictureBean> cells(List<String> photos) {
		List<WriteFeedPictureBean> beans = new ArrayList<WriteFeedPictureBean>();
		for (String photo : photos) {
			beans.add(new WriteFeedPictureBean(0, photo, 0));
		}
		// At 9 pictures there is no add cell, so the album cannot be opened again.
		if (photos.size() < MAX_PHOTO_NUM) {
			beans.add(new WriteFeedPictureBean(1, null, R.drawable.circle_add_mark));
		}
		return beans;
	}

	/** The pictures, then the add button while fewer than 9, then the minus button when any. */
	private void showPictures() {
		List<WriteFeedPictureBean> beans = cells(mPhotos);
		// The minus cell appears only when there is a picture to remove. With none left, minus
		// mode is also switched off.
		if (mPhotos.size() > 0) {
			beans.add(new WriteFeedPictureBean(2, null, R.drawable.circle_minus_mark));
		} else {
			mAdapter.setShowMinus(false);
		}
		// The grid is cleared and refilled as a whole, never patched.
		mAdapter.clear();
		mAdapter.appendData(beans);
	}

	/** Opens the album (the device's pictures, newest first) for ImageChooseActivity with this ID. */
	static void openAlbum(Activity activity, int id, int currentNum) {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = c.getString(0);
				item.sourcePath = c.getString(1);
				items.add(item);
			}
			c.close();
		}
		Intent intent = new Intent(activity, ImageChooseActivity.class);
		intent.putExtra("image_list", items);
		intent.putExtra("buck_name", "相册");
		intent.putExtra("currentNum", currentNum);
		// The ID and the count already held go to ImageChooseActivity with the list.
		intent.putExtra("ID", id);
		activity.startActivity(intent);
	}

	@Override
	public void onClickAdd() {
		// 3 is the ID under which ImageChooseActivity comes back to this screen with photos.
		openAlbum(this, 3, mPhotos.size());
	}

	@Override
	public void onClickMinus() {
		// Toggles minus mode and redraws, without changing the pictures.
		mAdapter.setShowMinus(!mAdapter.isShowMinus());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClickDelete(WriteFeedPictureBean bean) {
		// Removes the picture by its path, then rebuilds the grid.
		mPhotos.remove(bean.getPath());
		showPictures();
	}

	@Override
	public void onClickPicture(ArrayList<String> imgList, int position) {
		IntentUtils.goPhotoViewerActivity(this, position, imgList, 1);
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}

	@Override
	protected void onRightClick() {
		final String content = mContentEt.getText().toString().trim();
		// Empty text and no pictures are refused; either one alone is enough to publish.
		if (content.length() == 0 && mPhotos.isEmpty()) {
			ToastUtils.makeText(this, "请输入要发布的内容");
			return;
		}
		showLoadingDialog();
		// pictureCount equals the list size, so every file is uploaded as a feed picture.
		PublishFeedActivity.upload(this, mPhotos, mPhotos.size(), new ArrayList<String>(), new PublishFeedActivity.Uploaded() {
			@Override
			public void onUploaded(List<String> keys) {
				post(content, keys);
			}

			@Override
			public void onFailed() {
				hideLoadingDialog();
				ToastUtils.makeText(WriteFeedActivity.this, "上传失败，请重试");
			}
		});
	}

	private void post(String content, List<String> keys) {
		try {
			JSONObject params = new JSONObject();
			params.put("c", content);
			// The keys follow the order of mPhotos.
			params.put("il", new JSONArray(keys));
			PublishFeedActivity.send(this, params);
		} catch (Exception e) {
			hideLoadingDialog();
			e.printStackTrace();
		}
	}
}

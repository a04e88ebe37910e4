/*
 * Keeps the chosen certificate pictures in mPhotos and redraws the grid from them whenever
 * pictures arrive. They can come from the starting intent, from the album returning through
 * onNewIntent, or from the viewer's result after deletions. Merging and grid cells use
 * WriteFeedActivity's shared static helpers.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.exp.R;
import com.quataren.exp.adapter.WriteFeedPictureAdapter;
import com.quataren.exp.data.WriteFeedPictureBean;
import com.quataren.exp.utils.IntentUtils;
import com.quataren.exp.widget.MyGridView;

import java.util.ArrayList;

/**
 * 我的证件: the certificate pictures chosen from the album (ImageChooseActivity, ID 0, which comes
 * back here with photos), shown with an add button while fewer than 9.
 */
public class MyCertificateActivity extends GStoneBaseActivity implements WriteFeedPictureAdapter.WriteFeedPictureOnClick {

	private WriteFeedPictureAdapter mAdapter;
	/**
	 * The only source for the grid. The adapter is always cleared and refilled from this list,
	 * never patched.
	 */
	private ArrayList<String> mPhotos = new ArrayList<String>();

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_my_certificate, null);
	}

	@Override
	protected void initView() {
		setTitle("我的证件");
		mAdapter = new WriteFeedPictureAdapter(this, this);
		((MyGridView) findViewById(R.id.my_certificate_gv)).setAdapter(mAdapter);
		// Pictures may already be present in the starting intent, so they are merged in just as a
		// later one would be.
		addPhotos(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		addPhotos(intent);
	}

	private void addPhotos(Intent intent) {
		WriteFeedActivity.addPhotos(mPhotos, intent);
		// Clearing first stops cells that are already shown from appearing twice.
		mAdapter.clear();
		mAdapter.appendData(WriteFeedActivity.cells(mPhotos));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The viewer hands back the pictures left after its 删除.
		if (requestCode == IntentUtils.PHOTO_VIEWER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			// The viewer's list replaces the old one rather than being added to it, so pictures
			// removed there also disappear here.
			mPhotos.clear();
			addPhotos(data);
		}
	}

	@Override
	public void onClickAdd() {
		// Opens the album with ID 0, passing the number of pictures already chosen.
		WriteFeedActivity.openAlbum(this, 0, mPhotos.size());
	}

	@Override
	public void onClickPicture(ArrayList<String> imgList, int position) {
		// Opens the viewer at the tapped picture. Its answer comes back through onActivityResult.
		IntentUtils.goPhotoViewerActivity(this, position, imgList, 1);
	}

	@Override
	public void onClickDelete(WriteFeedPictureBean bean) {
	}

	@Override
	public void onClickMinus() {
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}
}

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
import java.util.List;

/**
 * 我的证件: the certificate pictures chosen from the album (ImageChooseActivity, ID 0, which comes
 * back here with photos), shown with an add button while fewer than 9.
 */
public class MyCertificateActivity extends GStoneBaseActivity implements WriteFeedPictureAdapter.WriteFeedPictureOnClick {

	private WriteFeedPictureAdapter mAdapter;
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
		addPhotos(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		addPhotos(intent);
	}

	private void addPhotos(Intent intent) {
		ArrayList<String> photos = intent.getStringArrayListExtra("photos");
		if (photos != null) {
			for (String photo : photos) {
				if (mPhotos.size() < WriteFeedActivity.MAX_PHOTO_NUM && !mPhotos.contains(photo)) {
					mPhotos.add(photo);
				}
			}
		}
		List<WriteFeedPictureBean> beans = new ArrayList<WriteFeedPictureBean>();
		for (String photo : mPhotos) {
			beans.add(new WriteFeedPictureBean(0, photo, 0));
		}
		if (mPhotos.size() < WriteFeedActivity.MAX_PHOTO_NUM) {
			beans.add(new WriteFeedPictureBean(1, null, R.drawable.circle_add_mark));
		}
		mAdapter.clear();
		mAdapter.appendData(beans);
	}

	@Override
	public void onClickAdd() {
		WriteFeedActivity.openAlbum(this, 0, mPhotos.size());
	}

	@Override
	public void onClickPicture(ArrayList<String> imgList, int position) {
		IntentUtils.goPhotoViewerActivity(this, position, imgList);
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

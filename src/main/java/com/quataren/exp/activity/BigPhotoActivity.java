/*
 * Builds a BigPhotoAdapter from the intent extras, makes a tap on any page close the screen, and
 * shows the adapter in a ViewPager.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quataren.exp.R;
import com.quataren.exp.adapter.BigPhotoAdapter;

import java.util.ArrayList;

/**
 * Full-screen pager over big photos or an avatar. Extras: photo_path_list (paths or image keys),
 * photo_position (first page), photo_type (see BigPhotoAdapter: 0 local path or key, 2 local,
 * 3 key on the image host), photo_default_resid (shown when a load fails). A tap closes it.
 */
public class BigPhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_photo);
		Intent intent = getIntent();
		ArrayList<String> photos = intent.getStringArrayListExtra("photo_path_list");
		BigPhotoAdapter adapter = new BigPhotoAdapter(this, photos,
				intent.getIntExtra("photo_default_resid", 0), intent.getIntExtra("photo_type", 0));
		adapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.vp_big_photo);
		pager.setAdapter(adapter);
		// Called after setAdapter, since the pager can only move to a page it already has. Without
		// the extra, it opens on the first photo.
		pager.setCurrentItem(intent.getIntExtra("photo_position", 0));
	}
}

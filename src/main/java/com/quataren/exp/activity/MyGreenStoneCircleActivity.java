/*
 * Hosts a single feed list fragment of type TYPE_MINE, built from the uri, name, head_path,
 * is_certified and fromWhere extras.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.quataren.exp.R;

/**
 * One person's circle: the feed list of the user named by the extras (uri, name, head_path,
 * is_certified, fromWhere).
 */
public class MyGreenStoneCircleActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android throws when a window feature is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_green_stone_circle);
		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores it, and adding again would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.my_green_stone_circle_fl,
					GreenStoneCircleFeedListFragment.newInstance(GreenStoneCircleFeedListFragment.TYPE_MINE,
							getIntent().getStringExtra("uri"), getIntent().getStringExtra("name"),
							getIntent().getStringExtra("head_path"),
							getIntent().getBooleanExtra("is_certified", false),
							getIntent().getIntExtra("fromWhere", -1))).commit();
		}
	}
}

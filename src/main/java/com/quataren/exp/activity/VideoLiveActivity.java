/*
 * Hosts a single VideoLiveFragment in the videolive_frame container and hands it the caller's do
 * value along with a DATA code derived from the tag extra. On a fresh start, onCreate adds the
 * fragment through switchContent. After recreation it adopts the fragment the manager restored
 * instead of adding another.
 */
package com.quataren.exp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;

import com.quataren.exp.R;

/**
 * 视频直播页面
 */
public class VideoLiveActivity extends FragmentActivity {

	private Fragment mContent;
	private VideoLiveFragment videoLiveFragment;
	private String fromeTag;
	private String doAction;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_live);
		doAction=getIntent().getExtras().getString("do");
		fromeTag = getIntent().getExtras().getString("tag");
		Fragment restored = getSupportFragmentManager().findFragmentById(R.id.videolive_frame);
		if (restored == null) {
			switchContent(mContent, getContent(0));
		} else {
			mContent = restored;
		}
	}

	/**
	 * Only position 0 is mapped; any other position returns null.
	 */
	private Fragment getContent(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (videoLiveFragment == null) {
				videoLiveFragment = new VideoLiveFragment();
			}
			fragment = videoLiveFragment;
			break;
		}
		return fragment;
	}

	private void switchContent(Fragment from, Fragment to) {
		if (mContent != to) {
			mContent = to;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// With no current fragment the new one is simply added; otherwise the current one is
			// hidden first.
			if (!to.isAdded()) {
				if (from == null) {
					transaction.add(R.id.videolive_frame, to)
							.commitAllowingStateLoss();
				} else {
					transaction.hide(from)
							.add(R.id.videolive_frame, to)
							.commitAllowingStateLoss();
				}
			} else {
				transaction.hide(from)
						.show(to)
						.commitAllowingStateLoss();
			}
			// A tag of tool gives DATA 2 and more gives 1, an empty or missing tag gives 0, and
			// any other value sets no DATA.
			Bundle b = new Bundle();
			if (!TextUtils.isEmpty(fromeTag)) {
				if (fromeTag.equals("tool")) {
					b.putString("DATA", "2");
				} else if (fromeTag.equals("more")) {
					b.putString("DATA", "1");
				}
			} else {
				b.putString("DATA", "0");
			}
			b.putString("do", doAction);
			to.setArguments(b);
		}
	}
	
}

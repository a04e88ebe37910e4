/*
 * Hosts the circle fragment under a custom action bar with a fixed title, a hidden right button
 * and a left button that closes the screen. Every activity result is passed on to that fragment.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quataren.exp.R;

/** 绿石圈: hosts GreenStoneCircleFragment (最新 / 热门 / 发布) and hands it the results of 134 and 33. */
public class GreenStoneCircleActivity extends FragmentActivity {

	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_green_stone_circle);
		ActionBar actionBar = getActionBar();
		// getActionBar() can be null under a theme without an action bar; the bar setup is then
		// skipped and the fragment is still shown.
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_gstone);
			View bar = actionBar.getCustomView();
			((TextView) bar.findViewById(R.id.action_title)).setText("绿石圈");
			bar.findViewById(R.id.action_right).setVisibility(View.GONE);
			bar.findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		current = new GreenStoneCircleFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.circle_container, current).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of requests started on this activity reach the fragment only through this call.
		if (current != null) {
			current.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Shows the full bid document screen with its own action bar, whose home icon and title are turned
 * off and replaced by an inflated custom layout. The right-hand area of that bar closes the
 * activity, and the web icon is hidden. All three bottom panels send their clicks to this
 * activity's onClick.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quataren.exp.R;

/**
 * 完整版投标书
 */
public class IntactBidBookActivity extends Activity implements
		android.view.View.OnClickListener {

	private ActionBar actionBar;

	private Context context;

	private ViewGroup actionBarLayout;

	// 底部 线性布局
	private LinearLayout one, two, three;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intact_bid_book);

		// Stored so the anonymous click listener below can reach the activity and call finish on
		// it.
		context = this;

		actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.bid_book_ationbar, null);
		actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBarLayout.findViewById(R.id.ll_bid_book_right)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Activity) context).finish();
					}
				});

		// INVISIBLE, rather than GONE, keeps the icon's space in the bar, so the other items do
		// not shift.
		actionBarLayout.findViewById(R.id.iv_bid_book_web).setVisibility(
				View.INVISIBLE);

		initView();
	}

	private void initView() {
		one = (LinearLayout) findViewById(R.id.ll_bitdetails_bottom_one);
		one.setOnClickListener(this);
		two = (LinearLayout) findViewById(R.id.ll_bitdetails_bottom_two);
		two.setOnClickListener(this);
		three = (LinearLayout) findViewById(R.id.ll_bitdetails_bottom_three);
		three.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the first bottom panel has a case, and that case does nothing; clicks on the other
		// two panels match no case and are ignored.
		switch (v.getId()) {
		case R.id.ll_bitdetails_bottom_one:
			break;
		}
	}
}

/*
 * Shows a voucher read-only from the cost, endTime and Note extras of the starting Intent. The
 * values go into three text views exactly as given, with no formatting and no network access. A
 * custom action bar closes the screen from its left view and hides its right view.
 */
package com.quataren.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quataren.exp.R;

public class VouchersViewActivity extends Activity {
	private String cost, endTime, Note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vouchers_view);
		Intent intent = getIntent();
		// A missing extra comes back null, and setText then shows empty text.
		cost = intent.getStringExtra("cost");
		endTime = intent.getStringExtra("endTime");
		Note = intent.getStringExtra("Note");
		initActionBar();
		initView();
	}

	private void initView() {
		TextView tv_cost = (TextView) findViewById(R.id.tv_voucher_cost);
		TextView etime = (TextView) findViewById(R.id.tv_enddate);
		TextView tv_voucher_note = (TextView) findViewById(R.id.tv_voucher_note);
		tv_cost.setText(cost);
		etime.setText(endTime);
		tv_voucher_note.setText(Note);
	}

	private void initActionBar() {
		ActionBar bar = getActionBar();
		// Shows only the custom view, without the title or home icon.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_gstone_rtext);
		View customView = bar.getCustomView();
		TextView title = (TextView) customView.findViewById(R.id.action_title);
		title.setText(R.string.voucher_view);
		View actionLeft = customView.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VouchersViewActivity.this.finish();
			}
		});
		TextView actionRight = (TextView) customView
				.findViewById(R.id.action_right);
		actionRight.setVisibility(View.GONE);
	}

}

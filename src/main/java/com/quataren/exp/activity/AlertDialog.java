/*
 * An activity used as a yes/no dialog. It fills a title, a message and an optional cancel button
 * from its starting intent, and reports back only a confirmation.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quataren.exp.R;

/**
 * A question shown as a dialog screen (extras title, msg, cancel, position); OK returns RESULT_OK
 * with the same "position", so the caller knows which row was meant.
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		String title = getIntent().getStringExtra("title");
		TextView tvTitle = (TextView) findViewById(R.id.title);
		// A missing or empty title removes the title view entirely.
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		View cancel = findViewById(R.id.btn_cancel);
		// The cancel button shows only when the cancel extra is true.
		cancel.setVisibility(getIntent().getBooleanExtra("cancel", false) ? View.VISIBLE : View.GONE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the result at RESULT_CANCELED, as the back
				// key does.
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The position extra is returned unchanged, or -1 if the caller sent none.
				data.putExtra("position", getIntent().getIntExtra("position", -1));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}

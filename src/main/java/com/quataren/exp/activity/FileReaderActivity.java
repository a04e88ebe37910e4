/*
 * Shows a title and a description passed in by the caller. The screen has no actions and keeps no
 * state.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quataren.exp.R;

/**
 * One organization file type: its name (extra "title") as the title and its description ("des").
 */
public class FileReaderActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_reader);
		setTitle(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_file_reader_des)).setText(getIntent().getStringExtra("des"));
	}
}

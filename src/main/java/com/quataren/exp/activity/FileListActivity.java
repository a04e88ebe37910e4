/*
 * Searches external storage once, while initView runs, for files matching the flag extra and lists
 * their names. Picking a row returns that file's absolute path with RESULT_OK. mFiles and the
 * adapter's name list are filled in the same order, so a row position indexes straight into
 * mFiles.
 */
package com.quataren.exp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quataren.common.base.GStoneBaseActivity;
import com.quataren.exp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件: the files on the device storage whose type is the extra flag (e.g. "mp3"); a tap hands
 * the chosen file's path back (extra path).
 */
public class FileListActivity extends GStoneBaseActivity {

	private final List<File> mFiles = new ArrayList<File>();

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(this, R.layout.activity_file_list, null);
	}

	@Override
	protected void initView() {
		setTitle("本地文件");
		// A missing flag extra turns into the suffix ".null".
		String suffix = "." + getIntent().getStringExtra("flag");
		find(Environment.getExternalStorageDirectory(), suffix, 0);
		List<String> names = new ArrayList<String>();
		for (File file : mFiles) {
			names.add(file.getName());
		}
		ListView listView = (ListView) findViewById(R.id.file_list_lv);
		// The empty view shows when the search found no file.
		listView.setEmptyView(findViewById(R.id.file_list_empty_tv));
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_file_list, R.id.item_file_list_name_tv, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("path", mFiles.get(position).getAbsolutePath()));
				finish();
			}
		});
	}

	private void find(File dir, String suffix, int depth) {
		// Unreadable entries, non-directories and anything deeper than depth 4 give null and are
		// skipped. The root is depth 0, so /sdcard/a/b/c/d/x.mp3 is found but
		// /sdcard/a/b/c/d/e/x.mp3 is not.
		File[] files = dir == null || depth > 4 ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				find(file, suffix, depth + 1);
			} else if (file.getName().toLowerCase().endsWith(suffix)) {
				mFiles.add(file);
			}
		}
	}

	@Override
	protected void onLeftCLick() {
		finish();
	}
}

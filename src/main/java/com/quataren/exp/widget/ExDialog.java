/*
 * A ListActivity that lists one folder at a time. show rebuilds the parallel files and names
 * lists. onListItemClick uses the tapped position either to list a subfolder or to return the
 * file's path to the caller through setResult.
 */
package com.quataren.exp.widget;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File explorer: starts in the folder of the intent's data Uri (title from "explorer_title"), opens
 * folders on tap ("..", first, goes up) and returns a tapped file's absolute path as "path".
 */
public class ExDialog extends ListActivity {

	/**
	 * Kept in the same order as the adapter's names, so a list position indexes straight into it.
	 */
	private final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("explorer_title");
		if (title != null) {
			setTitle(title);
		}
		// With no data or no path, the listing starts at "/sdcard".
		String path = getIntent().getData() == null ? null : getIntent().getData().getPath();
		show(new File(path == null ? "/sdcard" : path));
	}

	private void show(File folder) {
		files.clear();
		List<String> names = new ArrayList<String>();
		// The root has no parent, so ".." appears only below it, and always at position 0.
		if (folder.getParentFile() != null) {
			files.add(folder.getParentFile());
			names.add("..");
		}
		// listFiles gives null for an unreadable folder, which then shows only "..". Sorting File
		// objects orders them by path name.
		File[] list = folder.listFiles();
		if (list != null) {
			Arrays.sort(list);
			for (File f : list) {
				files.add(f);
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Pressing back instead of tapping a file leaves the default RESULT_CANCELED with no data.
		File f = files.get(position);
		if (f.isDirectory()) {
			show(f);
			return;
		}
		Intent data = new Intent();
		data.putExtra("path", f.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}

/*
 * Builds a centered, titleless list dialog offering edit, send and delete entries, reusing the
 * choice layout with its title and two divider views hidden. Only the single-argument constructor
 * builds this content; the other two just call the Dialog constructors.
 */
package com.quataren.exp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.quataren.common.adapter.PopAdapter;
import com.quataren.exp.R;

import java.util.ArrayList;
import java.util.List;

public class PresetAnswerOperationDialog extends Dialog {
	public ListView mListView;
	private PopAdapter mAdapter;
	private Context mContext;
	private List<String> mList = new ArrayList<String>();

	public PresetAnswerOperationDialog(Context context, int theme) {
		super(context, theme);
	}

	public PresetAnswerOperationDialog(Context context,
			boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PresetAnswerOperationDialog(Context context) {
		super(context);
		// Requested before setContentView, because Android rejects window features once content
		// has been set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lv_choise_layout);
		getWindow().setGravity(Gravity.CENTER);
		findViewById(R.id.lv_choise_title).setVisibility(View.GONE);
		findViewById(R.id.line).setVisibility(View.GONE);
		findViewById(R.id.cut_line_view).setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.lv);
		mContext = getContext();
		initData();
	}

	private void initData() {
		Resources resources = mContext.getResources();

		// Entries are added in the order edit, send, delete, so list positions 0, 1 and 2 map to
		// them.
		mList.add(resources.getString(R.string.menu_edit));
		mList.add(resources.getString(R.string.menu_send));
		mList.add(resources.getString(R.string.menu_delete));

		mAdapter = new PopAdapter(mList, mContext);
		mListView.setAdapter(mAdapter);
	}
}

/*
 * A bottom-sheet dialog listing the entries of the file_pick string array, plus a cancel view. A
 * tap on a row is passed to the listener set through setOnDialogItemClickListener, and the dialog
 * then closes. The window style is applied in each constructor before the content is set, and the
 * list is filled right after.
 */
package com.quataren.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quataren.common.R;

import java.util.Arrays;
import java.util.List;

public class FileChooserDialog extends Dialog {

	private AdapterView.OnItemClickListener onDialogItemClick;
	private ListView lv;

	public FileChooserDialog(Context context) {
		super(context);
		// The window style must be set before setContentView, because requestWindowFeature is
		// refused once content has been added.
		this.setWindowStyle();
		setContentView(R.layout.dialog_file_chooser);
		this.initialize();
	}

	public FileChooserDialog(Context context, int theme) {
		super(context, theme);
		this.setWindowStyle();
		setContentView(R.layout.dialog_file_chooser);
		this.initialize();
	}

	private void setWindowStyle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window wnd = getWindow();
		// Bottom gravity, a transparent background and the menu_sheet_style animations make the
		// dialog look like a sheet that slides in from the bottom.
		wnd.setGravity(Gravity.BOTTOM);
		wnd.setBackgroundDrawableResource(R.color.transparent);
		wnd.setWindowAnimations(R.style.menu_sheet_style);
	}

	private void initialize() {
		lv = (ListView) this.findViewById(R.id.lvItems);
		// The field initializer for the internal listener runs before the constructor body, so the
		// listener is already non-null when it is attached here.
		lv.setOnItemClickListener(onItemClick);
		View vCancel = findViewById(R.id.item_cancel);
		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		bindSheetItems();
	}

	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Row positions match indices in the file_pick array, which is how a caller can tell which
	 * entry was picked.
	 */
	private void bindSheetItems() {
		List<String> items = Arrays.asList(getContext().getResources()
				.getStringArray(R.array.file_pick));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				R.layout.row_sheet_item, items);
		lv.setAdapter(adapter);
	}

	public void setOnDialogItemClickListener(
			AdapterView.OnItemClickListener onItemClick) {
		this.onDialogItemClick = onItemClick;
	}

	/**
	 * The outer listener is read at tap time, so it can be set at any point before the user taps;
	 * the dialog closes even when no listener is set.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (onDialogItemClick != null) {
				onDialogItemClick.onItemClick(parent, view, position, id);
			}
			dismiss();
		}
	};

}

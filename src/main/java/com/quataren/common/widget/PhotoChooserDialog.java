/*
 * Shows a dialog that slides up from the bottom with a list of choices, taken by default from the
 * photo_pick string array, and a separate cancel row. Tapping a choice passes the click to the
 * caller's listener and then dismisses. Cancel only dismisses. setItems can swap the list for
 * other strings.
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

/** 相片选择对话框 */
public class PhotoChooserDialog extends Dialog {
	private ListView lv;
	private AdapterView.OnItemClickListener onDialogItemClick;
	/**
	 * The caller's listener runs before dismiss, and the position tells it which row was picked.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (onDialogItemClick != null) {
				onDialogItemClick.onItemClick(parent, view, position, id);
			}
			dismiss();
		}
	};
	
	public PhotoChooserDialog(Context context) {
		super(context);
		// The no-title feature must be requested before setContentView, so the window is styled
		// first.
		setWindowStyle();
		
		setContentView(R.layout.dialog_photo_chooser);
		initialize();
	}

	public PhotoChooserDialog(Context context, int theme) {
		super(context, theme);
		setWindowStyle();
		
		setContentView(R.layout.dialog_photo_chooser);
		initialize();
	}
	
	private void setWindowStyle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Window wnd = getWindow();
		wnd.setGravity(Gravity.BOTTOM);
		// The transparent window background lets the layout's own shape show, and the dialog sits
		// at the bottom with the sheet animation.
		wnd.setBackgroundDrawableResource(R.color.transparent);
		wnd.setWindowAnimations(R.style.menu_sheet_style);
	}

	private void initialize() {
		lv = (ListView)findViewById(R.id.lvItems);
		lv.setOnItemClickListener(onItemClick);
		
		// 取消
		View vCancel = findViewById(R.id.item_cancel);
		// Cancel gives the caller no callback.
		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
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
	
	private void bindSheetItems() {
		String[] citiesArray = getContext().getResources().getStringArray(R.array.photo_pick);
		List<String> items = Arrays.asList(citiesArray);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.row_sheet_item, items);
		lv.setAdapter(adapter);
	}
	
	/**
	 * After this, positions passed to the item listener are indexes into itemList.
	 */
	public void setItems(List<String> itemList) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.row_sheet_item, itemList);
		lv.setAdapter(adapter);		
	}
	
	/**
	 * With null, picking a row only dismisses the dialog.
	 */
	public void setOnDialogItemClickListener(AdapterView.OnItemClickListener onItemClick) {
		onDialogItemClick = onItemClick;
	}
}

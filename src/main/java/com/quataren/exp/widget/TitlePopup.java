/*
 * The caller creates the popup with a fixed size, adds ActionItems one by one, sets the listener
 * and calls show under the button. Each addAction appends to both mActionItems and the vertical
 * LinearLayout, so list index and row order stay the same. The index captured for a row is the one
 * passed to onItemClick.
 */
package com.quataren.exp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quataren.exp.data.ActionItem;

import java.util.ArrayList;

/**
 * The menu that drops from the action bar's "+" (or "more") button: one row per ActionItem, icon
 * and title; a tap closes it and tells the listener which row.
 */
public class TitlePopup extends PopupWindow {
	private final Context mContext;
	private final LinearLayout mList;
	private final ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		mContext = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// Transparent, so only mList's dark colour shows, while the popup still has a background
		// for outside touches to dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		mList.setBackgroundColor(0xFF393A3F);
		setContentView(mList);
	}

	public void addAction(ActionItem action) {
		// A null item adds no row and shifts no positions.
		if (action == null) {
			return;
		}
		// Read before the add, so the first item gets 0, the second 1, and so on.
		final int position = mActionItems.size();
		mActionItems.add(action);
		TextView row = new TextView(mContext);
		// 12dp in pixels, which is 36 at density 3.0; the right side gets double that.
		int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad * 2, pad);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setTextColor(Color.WHITE);
		// With no unit given, setTextSize takes sp.
		row.setTextSize(16);
		row.setText(action.mTitle);
		row.setCompoundDrawablePadding(pad);
		row.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before the listener runs.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		mList.addView(row);
	}

	/** Shows the menu under the view, right-aligned with it. */
	public void show(View anchor) {
		showAsDropDown(anchor, 0, 0, Gravity.END);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}

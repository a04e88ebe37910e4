/*
 * initDatas asks the adapter for each item's view and places it in one horizontal LinearLayout,
 * the single child a HorizontalScrollView allows. Each view's click handler reads the current item
 * listener at tap time, so setOnItemClickListener may be called before or after initDatas.
 */
package com.quataren.exp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quataren.exp.adapter.HorizontalScrollCirViewAdapter;

/**
 * A horizontal strip of avatars (the new-friend requests): one view per adapter item; a tap on
 * any of them tells the listener its position.
 */
public class MyHorizontalScrollCirView extends HorizontalScrollView {
	private final LinearLayout mContainer;
	private OnItemClickListener mOnClickListener;

	public MyHorizontalScrollCirView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer);
	}

	/** Shows the first count items of the adapter, replacing what was shown. */
	public void initDatas(HorizontalScrollCirViewAdapter adapter, int count) {
		mContainer.removeAllViews();
		// count is capped by the adapter's size: count 10 with 4 items builds 4 views. Views are
		// never recycled, since convertView is always null.
		for (int i = 0; i < Math.min(count, adapter.getCount()); i++) {
			// Each click handler keeps its own copy of the index it was built with.
			final int position = i;
			View view = adapter.getView(i, null, mContainer);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v, position);
					}
				}
			});
			mContainer.addView(view);
		}
	}

	public void setOnItemClickListener(OnItemClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public interface OnItemClickListener {
		void onClick(View view, int position);
	}
}

/*
 * GridView whose onMeasure replaces the height limit with a very large AT_MOST bound, so the grid
 * measures to the full height of all its rows instead of scrolling.
 */
package com.quataren.exp.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView that takes the full height of its rows, so a list row can hold the whole grid. */
public class ObserverGridView extends GridView {

	public ObserverGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The value is shifted right by two because a MeasureSpec keeps its size in the low 30
		// bits and the mode in the top two.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

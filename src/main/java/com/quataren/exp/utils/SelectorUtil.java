/*
 * Builds the three-state background for the main button by stacking rounded shapes from
 * LvshiViewUtils in one StateListDrawable.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorUtil {

	/** Background of the main button: orange, darker when pressed, grey when disabled. */
	public static Drawable defBg(Context context) {
		float radius = LvshiViewUtils.dip2px(context, 4);
		StateListDrawable bg = new StateListDrawable();
		// States are matched in the order they are added. Disabled comes first, so a disabled
		// button stays grey even while pressed. The empty state set comes last and catches every
		// other case.
		bg.addState(new int[]{-android.R.attr.state_enabled},
				LvshiViewUtils.shapeView(Color.parseColor("#CCCCCC"), 0, Color.TRANSPARENT, radius));
		bg.addState(new int[]{android.R.attr.state_pressed},
				LvshiViewUtils.shapeView(Color.parseColor("#D97300"), 0, Color.TRANSPARENT, radius));
		bg.addState(new int[]{},
				LvshiViewUtils.shapeView(Color.parseColor("#FF8700"), 0, Color.TRANSPARENT, radius));
		return bg;
	}
}

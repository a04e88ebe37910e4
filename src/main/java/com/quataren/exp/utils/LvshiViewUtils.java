/*
 * Small Android view helpers: a solid rounded shape drawable with a border, a drawable selector
 * for the checked and unchecked states, and dp/px conversion by the display density.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class LvshiViewUtils {
	   public static GradientDrawable shapeView(int backgroudColor,int strokeWidth,int strokeColor,float cornerRadius){
		   GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, null);
		   gd.setColor(backgroudColor);
		   gd.setCornerRadius(cornerRadius);
		   gd.setStroke(strokeWidth, strokeColor);
		   return gd;
	   }
	   
	   public static StateListDrawable selectImageOrColor(Context context, int[] drawResId) {
			StateListDrawable stateListDrawable = null;
			// With fewer than two ids the result is null, and ids after the second are ignored.
			// The first id is shown while unchecked and the second while checked.
			if (drawResId.length >= 2) {
				stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, context.getResources().getDrawable(drawResId[0]));
				stateListDrawable.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(drawResId[1]));
			}
			return stateListDrawable;
		}
		
		public static int dip2px(Context context,float dpValue){
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest value for positive input: 3 dp
			// at density 1.5 gives 4.5 + 0.5 = 5 px.
			return (int) (dpValue*scale+0.5f);
		}
		
		public static int px2dip(Context context,float pxValue){
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue/scale+0.5f);
		}
}

/*
 * Supplies one row per array entry for a TosGallery-based wheel: each row is a bare TextView with
 * centered black 15dp text, full width and mHeight tall. Recycled views are reused and only their
 * text is replaced.
 */
package com.quataren.exp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quataren.exp.utils.Utils;
import com.quataren.exp.widget.TosGallery;

public class WheelBuildingAdapter extends BaseAdapter {

    Context mContent;
    String[] mArray;
    /**
     * 40 is only the starting value; the constructor replaces it with the converted height.
     */
    int mHeight = 40;

    public WheelBuildingAdapter(Context context, String[] array) {
        // The 40 is passed once through Utils.pixelToDp, and the truncated int result becomes the
        // height of every row.
        mHeight = (int) Utils.pixelToDp(context, mHeight);
        mContent = context;
        mArray = array;
    }

    public int getCount() {
        return mArray.length;
    }

    public Object getItem(int i) {
        return mArray[i];
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        TextView textView=null;
        if (view == null) {
            view = new TextView(mContent);
            view.setLayoutParams(new TosGallery.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    mHeight));
            textView = (TextView) view;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
        }
        // String.valueOf turns a null entry into the text "null" instead of throwing.
        String text=String.valueOf(mArray[i]);
        // A recycled view is already the styled TextView built at creation, so only the cast is
        // needed before setting the text.
        if(textView==null){
            textView=(TextView) view;
        }
        textView.setText(text);
        return view;
    }

}

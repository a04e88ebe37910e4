/*
 * The ViewPager used on the media preview screen; it only passes its constructors through to
 * ViewPager.
 */
package com.quataren.exp.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the media preview screen (activity_preview_media).
 */
public class ViewPagers extends ViewPager {

    public ViewPagers(Context context) {
        super(context);
    }

    public ViewPagers(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

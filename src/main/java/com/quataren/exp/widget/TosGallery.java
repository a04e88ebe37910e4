/*
 * Only the two-argument constructor exists, so the gallery is created by inflating a layout, and
 * all its behaviour is Gallery's.
 */
package com.quataren.exp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Wheel-like gallery whose rows WheelBuildingAdapter sizes with TosGallery.LayoutParams.
 */
@SuppressWarnings("deprecation")
public class TosGallery extends Gallery {
    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

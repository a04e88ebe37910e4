/*
 * Only the two-argument constructor exists, so the widget is created by inflating layout XML,
 * where attrs carries its settings.
 */
package com.quataren.exp.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.quataren.common.widget.RoundImageView;

/** A RoundImageView, which with no radius given is drawn fully rounded. */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * The inner LinearLayout is created on the first initDatas and reused by later calls, which clear
 * it before adding the new views. Taps go to whichever listener is set at the time of the tap.
 */
package com.quataren.exp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.quataren.common.adapter.HorizontalScrollViewAdapter;

/**
 * Horizontal strip of images: one view per adapter item in a row, each reporting taps with its
 * position.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    private OnItemClickListener listener;
    private LinearLayout container;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the first count items of the adapter, replacing what the strip showed. */
    public void initDatas(HorizontalScrollViewAdapter adapter, int count) {
        // Added only once, because a HorizontalScrollView can hold only one direct child.
        if (container == null) {
            container = new LinearLayout(getContext());
            addView(container);
        }
        container.removeAllViews();
        // count is used as given, so the adapter has to serve every index below it; no view is
        // recycled.
        for (int i = 0; i < count; i++) {
            final int pos = i;
            View item = adapter.getView(i, null, container);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v, pos);
                    }
                }
            });
            container.addView(item);
        }
    }
}

/*
 * setImagesData rebuilds the children from a list through the adapter and picks the column count.
 * onMeasure then sizes every child to one square cell from the width, and onLayout places the rows
 * centred vertically. The adapter must be set before the data, or the data is dropped.
 */
package com.quataren.exp.groupimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Up to nine images in a square grid, as a group avatar: one image fills the view, two to four
 * make a 2 x 2 grid, more a 3 x 3 grid.
 */
public class NineGridImageView<T> extends ViewGroup {
    private static final int MAX = 9;

    private NineGridImageViewAdapter<T> adapter;
    private int gap;
    private int columns = 1;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 dp between cells, converted to pixels; for example, density 3 gives 6 px.
        gap = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setImagesData(List<T> list) {
        removeAllViews();
        if (list == null || adapter == null) {
            return;
        }
        int count = Math.min(list.size(), MAX);
        // The column count comes from the image count: 1 gives 1 column, 2 to 4 give 2, and 5 to 9
        // give 3; lists longer than nine are cut to nine.
        columns = count <= 1 ? 1 : count <= 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            ImageView imageView = adapter.generateImageView(getContext());
            addView(imageView);
            adapter.onDisplayImage(getContext(), imageView, list.get(i));
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cell side is the width minus padding and gaps, divided by the columns. For width 300
        // with no padding, gap 6 and three columns, that is (300 - 12) / 3 = 96. It is clamped at
        // 0 for very narrow widths.
        int cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (columns - 1)) / columns);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // Always square and as wide as offered, whatever the height spec says.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Rows are rounded up: 5 images in 3 columns make 2 rows.
        int rows = (count + columns - 1) / columns;
        int cell = getChildAt(0).getMeasuredWidth();
        // Centres the grid vertically: with height 300, two rows of 96 and gap 6, the top is (300
        // - 192 - 6) / 2 = 51 plus the top padding.
        int top = getPaddingTop() + ((b - t) - rows * cell - (rows - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Cells fill left to right, row by row; left edges start at the left padding, so a
            // short last row is not centred.
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int y = top + (i / columns) * (cell + gap);
            child.layout(left, y, left + cell, y + cell);
        }
    }
}

/*
 * ListView that paints a copy of the current section header over its first rows after the children
 * are drawn. findSectionPosition maps a position to its header by walking back to the nearest row
 * of a pinned type. dispatchDraw uses it both to pick the header and to find the next header,
 * which pushes the copy up. It works only with an adapter that implements
 * PinnedSectionListAdapter; with any other adapter nothing is pinned.
 */
package com.quataren.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section headers (rows of a pinned view type) stay at the top while the rows
 * of their section scroll under them.
 */
public class PinnedSectionListView extends ListView {

    /** An adapter that tells which view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View mPinnedView;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The header of the section the first visible row belongs to, or -1. */
    private int findSectionPosition(int fromPosition) {
        ListAdapter adapter = getAdapter();
        // A fromPosition past the adapter's end gives -1, as does an adapter without the pinned
        // interface.
        if (!(adapter instanceof PinnedSectionListAdapter) || fromPosition >= adapter.getCount()) {
            return -1;
        }
        PinnedSectionListAdapter pinned = (PinnedSectionListAdapter) adapter;
        // A header row maps to itself, and dispatchDraw relies on this to spot headers among the
        // visible rows.
        for (int i = fromPosition; i >= 0; i--) {
            if (pinned.isItemViewTypePinned(adapter.getItemViewType(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the pinned copy is painted on top of them.
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        int section = getChildCount() == 0 ? -1 : findSectionPosition(first);
        // the header is drawn by the list itself while it is the first row and fully shown
        if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
            return;
        }
        // built again on each draw, so it shows what the adapter holds now
        mPinnedView = getAdapter().getView(section, null, this);
        // The width is fixed to the list's inner width, and the height is left free so the header
        // takes its own.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        mPinnedView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
        // the next section's header pushes the pinned one up
        int offset = 0;
        // Scans the visible rows below the first for the next header; only the nearest one
        // matters, hence the break.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (findSectionPosition(position) == position) {
                int top = getChildAt(i).getTop();
                if (top < mPinnedView.getHeight()) {
                    // Example: with a header 60 px high and the next header's top at 40, offset is
                    // -20, so the copy is drawn 20 px above the top.
                    offset = top - mPinnedView.getHeight();
                }
                break;
            }
        }
        canvas.save();
        // Shifted by the list's padding so the copy lines up with the rows.
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        drawChild(canvas, mPinnedView, getDrawingTime());
        canvas.restore();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Cleared so that no view built from the previous adapter is kept.
        mPinnedView = null;
        super.setAdapter(adapter);
    }
}

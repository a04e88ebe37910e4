/*
 * EditText that keeps its clear icon in the right compound drawable slot. init() picks the icon
 * once, setClearIconVisible swaps only that slot, and focus and text changes both run
 * updateClearIcon. A touch released over the icon empties the text, and that change then hides the
 * icon through onTextChanged.
 */
package com.quataren.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quataren.common.R;

/**
 * EditText with a clear icon on the right while it has focus and text; a tap on the icon empties
 * the text. The icon is the layout's right drawable if it gives one.
 */
public class EditTextWithDelete extends EditText {

    private Drawable mClearDrawable;

    public EditTextWithDelete(Context context) {
        super(context);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        // Index 2 is the right drawable; the fallback resource is used when the layout gives none.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.edit_text_clear);
        }
        // setCompoundDrawables draws a drawable with the bounds already set on it, so without this
        // line the icon would have no size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // The left, top and bottom drawables are passed back unchanged, so only the right one is
        // swapped.
        setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }

    private void updateClearIcon() {
        // TextView sets its first text before init() has read the icon.
        if (mClearDrawable == null) {
            return;
        }
        setClearIconVisible(hasFocus() && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right drawable means the icon is showing; only the release of a touch clears
        // the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            // The hit zone is the icon's width to the left of the right padding: with width 600,
            // padding 20 and an icon 48 wide, x runs from 532 to 580.
            if (event.getX() <= right && event.getX() >= right - mClearDrawable.getBounds().width()) {
                setText("");
            }
        }
        // The event still goes to EditText, so focus and cursor handling carry on after the clear.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }
}

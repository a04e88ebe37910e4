/*
 * EditText whose right drawable acts as a tap target for a callback that the page puts in the
 * public call field.
 */
package com.quataren.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带提示图标的输入框：点图标时调用 call.call()（由页面显示说明）。
 */
public class MEditText extends EditText {

    public interface ICallBack {
        void call();
    }

    public ICallBack call;

    public MEditText(Context context) {
        super(context);
    }

    public MEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable tip = getCompoundDrawables()[2];
        if (event.getAction() == MotionEvent.ACTION_UP && tip != null && call != null
                && event.getX() >= getWidth() - getPaddingRight() - tip.getIntrinsicWidth()) {
            call.call();
            // The release is consumed and not passed on to EditText; with no icon or no callback,
            // the touch behaves as usual.
            return true;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * A frame holding one GestureDrawline that fills it; the verify flag, stored password and callback
 * are passed straight through. Clearing is handed on to the line view.
 */
package com.quataren.exp.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 手势密码面板，承载九宫格连线视图 GestureDrawline。
 */
public class GestureContentView extends FrameLayout {

    private final GestureDrawline gestureDrawline;

    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(gestureDrawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 把面板放进指定的布局，占满它。
     */
    public void setParentView(ViewGroup parent) {
        // Any views already in parent are removed, so the panel replaces them instead of joining
        // them.
        parent.removeAllViews();
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }
}

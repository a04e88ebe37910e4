/*
 * The same dialog as the start picker with a different title; the constructor passes its arguments
 * on unchanged.
 */
package com.quataren.exp.utils;

import android.content.Context;

/**
 * Dialog that picks the end date of a span; works as DoubleDatePickerDialogStart.
 */
public class DoubleDatePickerDialogEnd extends DoubleDatePickerDialogStart {

    public DoubleDatePickerDialogEnd(Context context, int theme, OnDateSetListener callBack,
                                     int year, int monthOfYear, int dayOfMonth, boolean isDayVisible) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth, isDayVisible);
    }

    /**
     * Called from the base constructor, so it must not read any fields of this class, because they
     * are not set yet.
     */
    @Override
    protected String title() {
        return "结束时间";
    }
}

/*
 * Builds an AlertDialog around a DatePicker created in code, and handles both buttons itself. The
 * constructor sets the initial date and hides the day column if asked. It then sets the title
 * through the overridable title() and adds the buttons.
 */
package com.quataren.exp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * Dialog that picks the start date of a span: a date picker with 确定 / 取消; 确定 hands the chosen
 * date to the listener (month zero-based, as DatePicker gives it).
 */
public class DoubleDatePickerDialogStart extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth);
    }

    private final DatePicker datePicker;
    private final OnDateSetListener callBack;

    public DoubleDatePickerDialogStart(Context context, int theme, OnDateSetListener callBack,
                                       int year, int monthOfYear, int dayOfMonth, boolean isDayVisible) {
        super(context, theme);
        this.callBack = callBack;
        datePicker = new DatePicker(context);
        // With a null listener, changes in the picker report nothing until 确定 is pressed.
        datePicker.init(year, monthOfYear, dayOfMonth, null);
        if (!isDayVisible) {
            // Hides the day column by looking up the platform's own view id; if the picker has no
            // such view, the day stays visible.
            View day = datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (day != null) {
                day.setVisibility(View.GONE);
            }
        }
        setView(datePicker);
        // title() runs during construction, so subclasses only return a constant from it.
        setTitle(title());
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", this);
    }

    protected String title() {
        return "开始时间";
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 取消 does nothing here; AlertDialog closes the dialog after either button.
        if (which == BUTTON_POSITIVE && callBack != null) {
            // Clearing focus commits a value still being typed into a spinner before it is read.
            datePicker.clearFocus();
            callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }
}

/*
 * Tests the day calculator. Each date field opens a date-picker dialog, and the calculate button
 * fills the day, week and month results. pick drives one field from start to finish: click the
 * field, take the latest dialog, set its DatePicker, press the positive button, then drain the
 * main looper so the field is updated before the next step. Later picks on the same screen
 * overwrite earlier ones.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.quataren.exp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {

    /**
     * Depth-first search of the dialog's view tree for the first DatePicker, because the dialog
     * gives no direct handle to it. Returns null when there is none. The instanceof test in the
     * loop condition keeps plain views from being read as groups.
     */
    private static DatePicker picker(View v) {
        if (v instanceof DatePicker) {
            return (DatePicker) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DatePicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /** Taps a date field and sets the picker it opens (used by the from-the-start test too). */
    public static void pick(android.app.Activity screen, int field, int y, int m, int d) {
        screen.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, as in DatePicker.updateDate, so 0 is the first month
        // of the year.
        picker(dialog.getWindow().getDecorView()).updateDate(y, m, d);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the positive button, so the caller sees the updated field before it
        // reads it or taps the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(CalculatorActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void endBeforeStartCountsBackwards() {
        CalculatorActivity screen = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // Drains startup work posted during creation before the first field is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        pick(screen, R.id.calcultorday_start, 2025, 2, 10);
        // The end is 64 days before the start, so every result is negative. 64 is 9 × 7 + 1, which
        // gives 9 weeks and 1 day, and the same span is two whole months and 5 days.
        pick(screen, R.id.calcultorday_end, 2025, 0, 5);

        screen.findViewById(R.id.calcultorday_bt_calcultor).performClick();
        assertEquals("-64天", text(screen, R.id.calcultorday_result_day));
        assertEquals("-9周1天", text(screen, R.id.calcultorday_result_week));
        assertEquals("-2月5天", text(screen, R.id.calcultorday_result_month));
    }

    @Test
    public void aMonthNotYetFullIsCountedInDays() {
        CalculatorActivity screen = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pick(screen, R.id.calcultorday_start, 2023, 1, 28);
        pick(screen, R.id.calcultorday_end, 2024, 2, 1);
        screen.findViewById(R.id.calcultorday_bt_calcultor).performClick();
        // Twelve whole months after the start leave 2 days to reach the end, because the February
        // in between has a leap day. The leftover part of a month is reported in days, not
        // rounded.
        assertEquals("12月2天", text(screen, R.id.calcultorday_result_month));

        // The reversed case: the end is one whole month plus one day before the start, and the
        // month text carries the minus sign.
        pick(screen, R.id.calcultorday_start, 2025, 2, 1);
        pick(screen, R.id.calcultorday_end, 2025, 0, 28);
        screen.findViewById(R.id.calcultorday_bt_calcultor).performClick();
        assertEquals("-1月1天", text(screen, R.id.calcultorday_result_month));
    }
}

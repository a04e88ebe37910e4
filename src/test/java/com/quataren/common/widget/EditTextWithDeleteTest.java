/*
 * Checks that EditTextWithDelete clears its text when tapped near its right edge, where its clear
 * icon sits, and keeps the text when tapped elsewhere.
 */
package com.quataren.common.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTextWithDeleteTest {

    /**
     * A down and then an up 50 ms later at the same x, halfway down the view, which together count
     * as one tap.
     */
    private static void tap(EditTextWithDelete edit, float x) {
        long t = SystemClock.uptimeMillis();
        float y = edit.getHeight() / 2f;
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapOnTheClearIconEmptiesTheText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        EditTextWithDelete edit = new EditTextWithDelete(activity);
        // A fixed width of 300 px and a real layout give getWidth() and getHeight() nonzero
        // values, which tap() needs for its coordinates.
        root.addView(edit, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // Focus and text are both set, and the looper idled, before any tap, so the field is in
        // the state a user typing a number leaves it.
        edit.requestFocus();
        edit.setText("13800000000");
        shadowOf(Looper.getMainLooper()).idle();

        // x = 20 is far from the icon, so the text must survive.
        tap(edit, 20);
        assertEquals("13800000000", edit.getText().toString());

        // Taps 5 px left of where the right padding begins; with a right padding of 40 that is x =
        // 255 in the 300 px field.
        tap(edit, edit.getWidth() - edit.getPaddingRight() - 5);
        assertEquals("", edit.getText().toString());
    }
}

/*
 * Exercises XListView's pull-to-refresh and load-more by sending finger drags to a three-row list
 * and counting the listener calls. setUp builds a fresh list for each test, and each drag ends by
 * idling the main looper so that queued work runs before the counts are read. The tests also show
 * that a second refresh or load is counted only after stopRefresh or stopLoadMore ends the first.
 */
package com.quataren.common.widget.xlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

    private XListView listView;
    /**
     * Raised by the listener; JUnit makes a new instance for each test, so both counters start at
     * 0.
     */
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        listView = new XListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(listView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags one finger from y=fromY to y=toY in small steps and lifts it. */
    private void drag(float fromY, float toY) {
        // All events share the down time t; move i is stamped t + i*10 and the up t + 200.
        long t = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            // Linear steps: from 20 to 80 they give 26, 32, … 80.
            float y = fromY + (toY - fromY) * i / steps;
            listView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshesOnlyWhenPulledPastTheHeaderHeight() {
        // The finger moves 60 px, in 10 steps of 6.
        drag(20, 80); // the header shows 60 / 1.8 px, less than its 60 dp
        assertEquals(0, refreshes);

        // A 240 px drag shows about 133 px of header (240 / 1.8), enough to start a refresh.
        drag(20, 260);
        assertEquals(1, refreshes);

        // Ends the refresh started above so that the next pull can start another.
        listView.stopRefresh();
        drag(20, 260);
        assertEquals(2, refreshes);
    }

    @Test
    public void loadsMoreWhenAScrollEndsAtTheLastRowAndLoadingIsEnabled() {
        // Moving the finger up 100 px scrolls the three rows to their end; with load-more off this
        // must ask for nothing.
        drag(200, 100);
        assertEquals(0, loads);

        listView.setPullLoadEnable(true);
        drag(200, 100);
        assertEquals(1, loads);

        drag(200, 100); // still loading: no second request
        assertEquals(1, loads);
        listView.stopLoadMore();
        drag(200, 100);
        assertEquals(2, loads);
    }
}

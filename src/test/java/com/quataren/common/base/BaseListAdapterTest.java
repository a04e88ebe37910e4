/*
 * Checks that BaseListAdapter's rows track its data through appends, a removal and a clear, and
 * that a passed-in convertView is refreshed instead of replaced.
 */
package com.quataren.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaseListAdapterTest {

    /**
     * Counts createConvertView calls, to show that a recycled view is not rebuilt.
     */
    private int created;

    private final BaseListAdapter<String> adapter = new BaseListAdapter<String>(RuntimeEnvironment.getApplication()) {
        @Override
        protected View createConvertView(int position, ViewGroup parent) {
            created++;
            return new TextView(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void freshConvertView(int position, View convertView, ViewGroup parent) {
            ((TextView) convertView).setText(getItem(position));
        }
    };

    @Test
    public void rowsFollowTheAppendedRemovedAndClearedData() {
        adapter.appendData(Arrays.asList("a", "b"));
        adapter.appendData(Arrays.asList("c"));
        adapter.remove("b");
        // a, b and c minus b leaves two rows: a, then c.
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(1, null, null);
        assertEquals("c", ((TextView) row).getText().toString());
        // Passing the same view back as convertView must return it refreshed with row 0's text, so
        // created stays 1.
        assertSame(row, adapter.getView(0, row, null));
        assertEquals("a", ((TextView) row).getText().toString());
        assertEquals(1, created);

        adapter.clear();
        assertEquals(true, adapter.isEmpty());
    }
}

/*
 * Checks the base activity's load-empty view with a minimal subclass. When the network error is
 * shown, the view hides the content, and taps on it call onReloadClick at most once in a
 * two-second span.
 */
package com.quataren.common.base;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quataren.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GStoneBaseActivityTest {

    public static class Screen extends GStoneBaseActivity {
        /**
         * Counts onReloadClick calls made by taps on the empty view.
         */
        int reloads;
        TextView content;

        @Override
        protected View onCreateView(Bundle savedInstanceState) {
            content = new TextView(this);
            return content;
        }

        @Override
        protected void onReloadClick() {
            reloads++;
        }
    }

    @Test
    public void netErrorViewReplacesContentAndReloadsOncePerTwoSeconds() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.setLoadEmptyNetErr();
        screen.setLoadEmptyViewVisiable(View.VISIBLE);

        View empty = screen.findViewById(R.id.activity_base_load_empty_layout);
        assertEquals(View.GONE, screen.content.getVisibility());
        assertEquals("网络连接失败，点击重新加载",
                ((TextView) screen.findViewById(R.id.load_empty_tv)).getText().toString());

        empty.performClick();
        // The second tap comes at once, inside the two seconds, so only the first reloads; after
        // it the empty view is left INVISIBLE.
        empty.performClick();
        assertEquals(1, screen.reloads);
        assertEquals(View.INVISIBLE, empty.getVisibility());
    }
}

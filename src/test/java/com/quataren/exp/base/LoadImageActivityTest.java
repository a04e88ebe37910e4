/*
 * Verifies the image picker's selection limit and its result. The test registers two real
 * temporary files as image rows in the media store and opens LoadImageActivity with a limit of 1.
 * Once the grid has loaded, it checks both cells. The second check should be refused with a toast,
 * the send button should count 1 of 1, and the result should hold the one chosen path.
 */
package com.quataren.exp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.quataren.exp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.DeviceStore;

@RunWith(RobolectricTestRunner.class)
public class LoadImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pickingBeyondTheLimitIsRefusedAndThePickedPathIsReturned() throws Exception {
        // The phone's image library: one row per picture file.
        String[] paths = {tmp.newFile("old.jpg").getAbsolutePath(), tmp.newFile("new.jpg").getAbsolutePath()};
        // Each row has only the DATA column, holding the file's absolute path, so the files must
        // exist. TemporaryFolder creates them and removes them after the test.
        DeviceStore.at(MediaStore.AUTHORITY).rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, new Object[]{paths[0]}, new Object[]{paths[1]});
        Intent intent = new Intent().putExtra(LoadImageActivity.BUNDLE_DEFAULT_NUMBER, 1);
        LoadImageActivity activity = Robolectric.buildActivity(LoadImageActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.media_gridview);
        // Runs queued main-looper work every 10 ms until the grid has both images or 5 seconds
        // pass. A timeout shows up as the failing count assertion after the loop.
        for (long end = System.currentTimeMillis() + 5000; grid.getAdapter().getCount() < 2
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getCount());

        CheckBox first = (CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_load_image_checkbox);
        CheckBox second = (CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_load_image_checkbox);
        first.performClick();
        second.performClick();

        // With one image already chosen and a limit of 1, the second tap leaves its box unchecked.
        assertFalse(second.isChecked());
        assertEquals("你最多只能选择1张图片!", ShadowToast.getTextOfLatestToast());
        Button send = (Button) activity.findViewById(R.id.preview_media_top_right_button);
        assertEquals("发送(1/1)", send.getText().toString());
        send.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Cell 0 was checked and the returned path is paths[1], so the grid lists the row inserted
        // last first.
        assertEquals(Arrays.asList(paths[1]),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("add_image_bundle"));
    }
}

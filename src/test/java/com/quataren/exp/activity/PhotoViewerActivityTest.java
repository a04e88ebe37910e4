/*
 * Opens PhotoViewerActivity on three real PNG files. It checks that the title follows the page as
 * current/total, that confirming a delete drops the current photo, and that finishing returns the
 * remaining paths.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quataren.exp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pagingMovesTheTitleAndDeletingALocalPhotoReturnsTheRest() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            photos.add(PhotoFiles.png(tmp.newFile(name)).getAbsolutePath());
        }
        // A separate copy is passed, so the photos list keeps all three paths for the final
        // comparison. photo_type 1 is used with local paths.
        Intent intent = new Intent().putExtra("photos", new ArrayList<>(photos)).putExtra("photo_type", 1);
        PhotoViewerActivity activity = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.action_title);
        assertEquals("1/3", title.getText().toString());

        ((ViewPager) activity.findViewById(R.id.vpGallery)).setCurrentItem(2);
        // The title is read right after the page jump without idling, so it must be updated at
        // once.
        assertEquals("3/3", title.getText().toString());

        activity.findViewById(R.id.action_right).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_tip_ok).performClick();
        // Deleting the third photo leaves two, and the viewer shows the last remaining one, which
        // gives 2/2.
        assertEquals("2/2", title.getText().toString());

        // The result is read only after finish. The remaining list must be the first two paths in
        // their original order.
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(photos.subList(0, 2),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("photos"));
    }
}

/*
 * Checks that BigPhotoActivity pages through the local files it is given and starts at the
 * requested index. It also checks that every attached page decodes its picture and that tapping a
 * picture closes the screen. The files are real PNGs from PhotoFiles in a TemporaryFolder, which
 * are deleted after each test.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.quataren.exp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BigPhotoActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void localPhotosArePagedFromTheGivenPositionAndATapCloses() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        photos.add(PhotoFiles.png(tmp.newFile("a.png")).getAbsolutePath());
        photos.add(PhotoFiles.png(tmp.newFile("b.png")).getAbsolutePath());
        // Position 1 selects the second of the two files, and photo_type 0 is used here with plain
        // file paths.
        Intent intent = new Intent()
                .putStringArrayListExtra("photo_path_list", photos)
                .putExtra("photo_position", 1)
                .putExtra("photo_type", 0);
        BigPhotoActivity activity = Robolectric.buildActivity(BigPhotoActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_big_photo);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Both pages are attached because a ViewPager keeps the neighbour of the current page laid
        // out. A null drawable would mean a file was not decoded.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView photo = (ImageView) pager.getChildAt(i).findViewById(R.id.item_photo);
            assertNotNull(photo.getDrawable());
        }

        // The tap is on the first child, not the current page, so any page's picture must close
        // the screen.
        pager.getChildAt(0).findViewById(R.id.item_photo).performClick();
        assertTrue(activity.isFinishing());
    }
}

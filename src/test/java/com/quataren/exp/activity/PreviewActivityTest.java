/*
 * Checks PreviewActivity. With a real image path, clicking the right title text returns that path
 * with RESULT_OK. Without the path extra, an error toast is shown.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quataren.exp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void confirmReturnsThePhotoPath() throws Exception {
        String path = PhotoFiles.png(tmp.newFile("shot.png")).getAbsolutePath();
        // The same constant is the key for the path coming in and for the path in the result.
        Intent intent = new Intent().putExtra(PreviewActivity.PHOTO_LOCAL_PATH, path);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        activity.findViewById(R.id.activity_preview_title_right_tv).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra(PreviewActivity.PHOTO_LOCAL_PATH));
    }

    @Test
    public void anEmptyPathIsReported() {
        // setup() alone is enough here: the toast appears during launch, before any click.
        Robolectric.buildActivity(PreviewActivity.class, new Intent()).setup();
        assertEquals("图片路径错误", ShadowToast.getTextOfLatestToast());
    }
}

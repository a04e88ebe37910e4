package com.quataren.exp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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

@RunWith(RobolectricTestRunner.class)
public class LoadImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The phone's image library: one row per picture file. */
    public static class Gallery extends ContentProvider {
        public static final ArrayList<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickingBeyondTheLimitIsRefusedAndThePickedPathIsReturned() throws Exception {
        Gallery.paths.clear();
        Gallery.paths.add(tmp.newFile("old.jpg").getAbsolutePath());
        Gallery.paths.add(tmp.newFile("new.jpg").getAbsolutePath());
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Intent intent = new Intent().putExtra(LoadImageActivity.BUNDLE_DEFAULT_NUMBER, 1);
        LoadImageActivity activity = Robolectric.buildActivity(LoadImageActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.media_gridview);
        for (long end = System.currentTimeMillis() + 5000; grid.getAdapter().getCount() < 2
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getCount());

        CheckBox first = (CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_load_image_checkbox);
        CheckBox second = (CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_load_image_checkbox);
        first.performClick();
        second.performClick();

        assertFalse(second.isChecked());
        assertEquals("你最多只能选择1张图片!", ShadowToast.getTextOfLatestToast());
        Button send = (Button) activity.findViewById(R.id.preview_media_top_right_button);
        assertEquals("发送(1/1)", send.getText().toString());
        send.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(Gallery.paths.get(1)),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("add_image_bundle"));
    }
}

/*
 * Creates one mp3 and one jpg under the Music folder of external storage. It opens
 * FileListActivity with the "flag" extra set to mp3, and checks that only the mp3 is listed and
 * that clicking it returns its absolute path with RESULT_OK.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.quataren.exp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** C11: a local recording (本地录音) is picked from the device's mp3 files. */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

	@Test
	public void listsTheFlaggedTypeOnlyAndHandsThePickedPathBack() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		File song = new File(music, "meeting.mp3");
		song.createNewFile();
		// The jpg exists only so the list can be shown to leave it out.
		new File(music, "cover.jpg").createNewFile();

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileListActivity.class).putExtra("flag", "mp3");
		FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.file_list_lv);
		// Adapter items are bare file names, while the result extra below carries the full
		// absolute path.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("meeting.mp3", list.getAdapter().getItem(0));

		// Position 0 is the only row, so the click picks the mp3.
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(song.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
	}
}

/*
 * The setup writes ten real 8x8 PNG files into a per-test temporary folder and lists them in the
 * media store stub, so the album can show them and the viewer can decode them. The tests follow
 * each started intent by hand, launching the next screen with AppStart.launch or newIntent. Viewer
 * results are delivered with receiveResult. deletesTheFirstInTheViewer serves both the feed screen
 * and the certificate screen, and leaves the grid showing what the viewer returned.
 */
package com.quataren.exp.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quataren.exp.R;
import com.quataren.exp.activity.ImageChooseActivity;
import com.quataren.exp.activity.MyCertificateActivity;
import com.quataren.exp.activity.WriteFeedActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import backend.CircleApi;
import backend.DeviceStore;
import backend.SignedIn;
import host.AppStart;

/**
 * C12: pictures picked from the album (ImageChooseActivity, ID 3) go to 发表动态 (WriteFeedActivity)
 * and are published; P1: a picked picture opens in the photo viewer, from 发表动态 and from 我的证件
 * (MyCertificateActivity, ID 0), and 删除 there removes it from the screen. Nothing in the app opens
 * these two screens, so the tests start them directly.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteFeedTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so the picture files
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void start() throws Exception {
		Backend.start();
		// The host has no media decoder: the upload names each file with its play time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
		SignedIn.as("13800000001", "张律师");
		// The device's pictures, as the media store lists them (id, path).
		Object[][] pictures = new Object[10][];
		// Each row pairs a string id with the file's path: for i = 0 the id is "1" and the file is
		// p0.png, and for i = 9 the id is "10" and the file is p9.png.
		for (int i = 0; i < 10; i++) {
			File f = dir.newFile("p" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			pictures[i] = new Object[] { String.valueOf(i + 1), f.getPath() };
		}
		// The rows are served under the MediaStore authority for the external images URI, with
		// only the _ID and DATA columns.
		DeviceStore.at(MediaStore.AUTHORITY).rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, pictures);
	}

	@After
	public void stop() {
		Backend.stop();
	}

	@Test
	public void picturesPickedFromTheAlbumArePublishedWithTheText() throws Exception {
		ActivityController<WriteFeedActivity> write = Robolectric.buildActivity(WriteFeedActivity.class).setup();
		GridView cells = write.get().findViewById(R.id.write_feed_picture_gv);
		// The tap on the first cell must start the album, which is why the intent is cast to
		// ImageChooseActivity.
		cells.getAdapter().getView(0, null, cells).findViewById(R.id.item_write_news_picture_iv).performClick();
		ImageChooseActivity album = (ImageChooseActivity) AppStart.launch(shadowOf(write.get()).getNextStartedActivity());

		GridView grid = album.findViewById(R.id.ic_gridview);
		// There are ten taps against a limit of nine, so the tenth must be refused with the toast
		// checked below.
		for (int i = 0; i < 10; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		assertEquals("您最多只能选择9张照片", ShadowToast.getTextOfLatestToast());
		// Tapping picture 0 again unselects it, so nine selected becomes eight and the button
		// reads 完成(8/9).
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("完成(8/9)", ((TextView) album.findViewById(R.id.finish_btn)).getText().toString());
		album.findViewById(R.id.finish_btn).performClick();
		// The album goes back by starting WriteFeedActivity, which the test delivers to the
		// existing screen with newIntent.
		Intent back = shadowOf(album).getNextStartedActivity();
		assertEquals(WriteFeedActivity.class.getName(), back.getComponent().getClassName());
		write.newIntent(back);
		deletesTheFirstInTheViewer(write.get(), cells);
		// Eight pictures came back, and the viewer deleted one, leaving 7.
		assertEquals(7 + 2, cells.getAdapter().getCount()); // the pictures, add and minus

		((EditText) write.get().findViewById(R.id.write_feed_et)).setText("庭审照片");
		((ViewGroup) write.get().findViewById(R.id.actionbar_right_fl)).getChildAt(0).performClick();
		SignedIn.await(() -> write.get().isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("庭审照片", CircleApi.latest().getString("c"));
		JSONArray il = CircleApi.latest().getJSONArray("il");
		// All seven remaining pictures must be in the post; only the first is checked as a stored
		// object.
		assertEquals(7, il.length());
		assertNotNull(Backend.object(il.getString(0)));
	}

	@Test
	public void aCertificatePictureIsDeletedInTheViewer() throws Exception {
		// A single picture path under the photos extra, so deleting it leaves the grid with
		// nothing but its add cell.
		ArrayList<String> photos = new ArrayList<String>(Arrays.asList(new File(dir.getRoot(), "p0.png").getPath()));
		Intent picked = new Intent().putStringArrayListExtra("photos", photos); // as the album (ID 0) hands them over
		MyCertificateActivity certificates = Robolectric.buildActivity(MyCertificateActivity.class, picked).setup().get();
		GridView cells = certificates.findViewById(R.id.my_certificate_gv);
		deletesTheFirstInTheViewer(certificates, cells);
		assertEquals(1, cells.getAdapter().getCount()); // only the add button
	}

	/**
	 * Taps the first picture: the photo viewer shows it from the disk, with 删除, and hands the
	 * pictures left back to the screen once it closes.
	 */
	private static void deletesTheFirstInTheViewer(Activity screen, GridView cells) throws Exception {
		cells.getAdapter().getView(0, null, cells).findViewById(R.id.item_write_news_picture_iv).performClick();
		// The viewer is started for a result. Its intent is kept so the same intent can be named
		// when the result is delivered.
		Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
		Activity viewer = AppStart.launch(opened);
		// A non-null drawable shows that the viewer decoded the picture file from disk.
		assertNotNull(((ImageView) viewer.findViewById(R.id.item_photo)).getDrawable());
		viewer.findViewById(R.id.action_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_ok).performClick();
		// After the delete is confirmed the viewer may already be finishing. If it is not, its
		// back action closes it so that a result is set.
		if (!viewer.isFinishing()) {
			viewer.findViewById(R.id.action_left).performClick(); // 返回
		}
		// The result code and intent the viewer set are handed to the opening screen as the reply
		// to that intent.
		shadowOf(screen).receiveResult(opened, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
	}
}

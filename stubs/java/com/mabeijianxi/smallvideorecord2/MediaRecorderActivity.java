// Stand-in for the small-video recorder library (com.mabeijianxi.smallvideorecord2), which no
// registry serves: the recording screen. A plain device stand-in: it touches no camera; it
// writes a small video file (an MP4 header only) and a thumbnail, starts the activity named by
// the caller with their paths (VIDEO_URI, VIDEO_SCREENSHOT, OUTPUT_DIRECTORY) and closes.
// The app's manifest must declare this activity.
package com.mabeijianxi.smallvideorecord2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaRecorderActivity extends Activity {

    public static final String OVER_ACTIVITY_NAME = "over_activity_name";
    public static final String MEDIA_RECORDER_CONFIG_KEY = "media_recorder_config_key";
    /** Extra of the started activity: absolute path of the recorded video. */
    public static final String VIDEO_URI = "video_uri";
    /** Extra of the started activity: absolute path of the thumbnail (JPEG). */
    public static final String VIDEO_SCREENSHOT = "video_screenshot";
    /** Extra of the started activity: the folder holding both. */
    public static final String OUTPUT_DIRECTORY = "output_directory";

    /** An ISO base media "ftyp" box: the start of an MP4 file, with no tracks. */
    private static final byte[] MP4_HEADER = {
            0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    public static void goSmallVideoRecorder(Activity activity, String overActivityName,
            MediaRecorderConfig config) {
        activity.startActivity(new Intent(activity, MediaRecorderActivity.class)
                .putExtra(OVER_ACTIVITY_NAME, overActivityName)
                .putExtra(MEDIA_RECORDER_CONFIG_KEY, config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MEDIA_RECORDER_CONFIG_KEY extra is never read, so the config passed to
        // goSmallVideoRecorder has no effect here; in the library, that config sets how the
        // recorder captures video.
        String over = getIntent().getStringExtra(OVER_ACTIVITY_NAME);
        try {
            File dir = new File(outputRoot(this), String.valueOf(System.currentTimeMillis()));
            dir.mkdirs();
            File video = new File(dir, dir.getName() + ".mp4");
            File thumb = new File(dir, dir.getName() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(MP4_HEADER);
            }
            // The thumbnail is a blank 16x16 bitmap saved as JPEG. The library's VIDEO_SCREENSHOT
            // is instead a picture taken from the recorded video.
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            if (over != null) {
                startActivity(new Intent().setClassName(this, over)
                        .putExtra(VIDEO_URI, video.getAbsolutePath())
                        .putExtra(VIDEO_SCREENSHOT, thumb.getAbsolutePath())
                        .putExtra(OUTPUT_DIRECTORY, dir.getAbsolutePath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    private static File outputRoot(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, "smallvideo");
    }
}

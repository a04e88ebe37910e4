/*
 * Polls the camera on the main thread. scanFrame takes one picture and tries to decode it. On
 * success it returns the text as the result extra with RESULT_OK; otherwise it reposts itself
 * after FRAME_INTERVAL. onResume starts the loop and onPause removes it, so no frames are taken
 * while the screen is hidden. The reader gets its hints once in onCreate and is reset after every
 * attempt.
 */
package com.quataren.exp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quataren.exp.R;

import java.util.EnumMap;
import java.util.Map;

import device.ScannerCamera;

/**
 * 扫一扫: looks through the camera until a QR code is in view, then returns its text as the
 * "result" extra with RESULT_OK. Back leaves without a result.
 */
public class MipcaActivityCapture extends Activity {
	/**
	 * Milliseconds to wait, since postDelayed takes milliseconds, before the next decode attempt
	 * when a frame holds no code.
	 */
	private static final long FRAME_INTERVAL = 300;
	private final Handler handler = new Handler();
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Runnable scanFrame = new Runnable() {
		@Override
		public void run() {
			// A null picture also decodes to null, so a failed capture just waits for the next
			// frame.
			String text = decode(ScannerCamera.takePicture());
			if (text != null) {
				Intent data = new Intent();
				data.putExtra("result", text);
				setResult(RESULT_OK, data);
				finish();
			} else {
				handler.postDelayed(this, FRAME_INTERVAL);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.capture_title)).setText("扫一扫");
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// TRY_HARDER trades speed for accuracy. CHARACTER_SET makes the payload read as UTF-8.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(scanFrame);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(scanFrame);
	}

	/** The text of the code in the picture, or null when there is none. */
	private String decode(Bitmap picture) {
		if (picture == null) {
			return null;
		}
		int width = picture.getWidth();
		int height = picture.getHeight();
		// Holds one ARGB int per pixel, row by row with a stride of width, which is the layout
		// RGBLuminanceSource is given.
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// decodeWithState uses the hints set in onCreate instead of taking new ones on each
			// call.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))));
			return result.getText();
		} catch (Exception notFound) {
			// Any exception, including no code found in the frame, is treated as no code.
			return null;
		} finally {
			// Resetting after every attempt, success or not, clears the reader's state before the
			// next frame.
			reader.reset();
		}
	}
}

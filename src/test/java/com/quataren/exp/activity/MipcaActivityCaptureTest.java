/*
 * Shows the capture activity a picture through ScannerCamera.show and checks that a QR code in
 * view is decoded and returned as the "result" extra, while a frame with no code keeps it open. qr
 * renders text into a QR bitmap with ZXing. The After method clears the picture so one test's
 * frame never carries into the next.
 */
package com.quataren.exp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


import device.ScannerCamera;

/** The scanner of K1's "扫一扫": what the camera sees is decoded and handed back as "result". */
@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    @After
    public void takeAwayThePicture() {
        ScannerCamera.show(null);
    }

    /**
     * Copies the 200 × 200 BitMatrix into ARGB pixels at index y * 200 + x, with set bits black
     * and the rest white, so the decoder sees an ordinary high-contrast code.
     */
    private static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                pixels[y * 200 + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void aCodeInViewIsReturnedAsTheResult() throws Exception {
        String card = "http://app.example/exp/Matrix.do?v=1.0.0&u=e42";
        ScannerCamera.show(qr(card));
        Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        // Runs what the activity posted to the main looper. After that it must already have
        // finished with RESULT_OK and the scanned text.
        ShadowLooper.idleMainLooper();

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(card, shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void withoutACodeTheScannerKeepsLooking() throws Exception {
        // A newly created bitmap holds no code, so two seconds of looper time must not end the
        // scan.
        ScannerCamera.show(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(scanner.isFinishing());

        // The picture is swapped while the activity runs. One more second lets the next attempt
        // decode "abc", which shows the scanner keeps retrying.
        ScannerCamera.show(qr("abc"));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("abc", shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }
}

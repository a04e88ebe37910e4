/*
 * Shows MyBarCodeDialog over a bare activity for a signed-in user. It then reads the QR code back
 * out of the dialog's ImageView with ZXing and compares the text with the scan URL followed by
 * "&su=" and the current user's uri. The bitmap's pixels are copied into an ARGB array and
 * transparent ones are whitened before decoding, because the reader works only from luminance.
 */
package com.quataren.exp.studio;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quataren.common.config.Config;
import com.quataren.common.context.AppContext;
import com.quataren.exp.R;
import com.quataren.exp.widget.MyBarCodeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.SignedIn;

/** Studio job S22: the QR business card encodes the card link with the expert's uri. */
@RunWith(RobolectricTestRunner.class)
public class MyBarCodeDialogTest {

	@Before
	public void start() throws Exception {
		Backend.start();
	}

	@After
	public void stop() {
		Backend.stop();
	}

	@Test
	public void cardShowsAQrCodeOfTheCardLink() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Signing in comes after the activity is set up but before the dialog is built, so the
		// dialog finds this user when it is created and shown.
		SignedIn.as("13800000003", "王律师");
		MyBarCodeDialog dialog = new MyBarCodeDialog(activity);
		dialog.show();

		assertEquals("王律师", ((TextView) dialog.findViewById(R.id.dialog_my_barcode_salutation_tv)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.dialog_my_barcode_code_iv)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// getPixels fills a row-major array with a stride equal to the width, which is the layout
		// RGBLuminanceSource expects.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// The unsigned shift isolates the alpha byte as 0..255, so 0 marks a fully transparent
		// pixel; a signed shift would smear the sign bit.
		for (int i = 0; i < pixels.length; i++) {
			// transparent modules show the white card behind them
			pixels[i] = (pixels[i] >>> 24) == 0 ? 0xffffffff : pixels[i];
		}
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		// HybridBinarizer turns luminance into black and white modules; decode throws when no code
		// is found, which fails the test.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		assertEquals(Config.getScanBarcodeUrl() + "&su=" + AppContext.getCurrentUser().getUri(), text);
	}
}

/*
 * Decodes images from bytes or from a content Uri at a reduced size, in two passes. The first pass
 * reads only the dimensions, calculateInSampleSize turns them into a power-of-two step, and the
 * second pass decodes with that step. The target size is fixed per instance.
 */
package com.quataren.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按目标宽高解码图片: inSampleSize 取使结果不超过 reqWidth x reqHeight 的最小 2 的幂。
 * 无法解码时返回 null。
 */
public class ImageResizer {
	private final Context context;
	private final int reqWidth;
	private final int reqHeight;

	public ImageResizer(Context context, int reqWidth, int reqHeight) {
		this.context = context;
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	public Bitmap processBitmap(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are filled
		// in.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public Bitmap processBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles the step until both reduced dimensions fit: for a 4000 x 3000 image and a 1000 x
		// 1000 target, 1 and 2 fail (2000 is too wide), and 4 gives 1000 x 750, so the result is
		// 4.
		while (options.outWidth / inSampleSize > reqWidth || options.outHeight / inSampleSize > reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}

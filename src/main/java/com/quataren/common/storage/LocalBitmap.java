/*
 * Static helpers for pictures: encoding a bitmap to bytes or to a file, choosing the format from a
 * file extension, decoding a URI or byte array down to a size limit, reading how far a photo must
 * be rotated, and rotating or scaling a bitmap. Both decode methods first read only the bounds,
 * then use sampleSize to decode again at the power-of-two reduction that fits.
 */
package com.quataren.common.storage;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地图片的编码、按尺寸解码、EXIF 旋转角度、旋转/缩放与保存。
 */
public final class LocalBitmap {

	public static byte[] getBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100; PNG ignores the value, while JPEG and WEBP use it.
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	/** 按扩展名: .png → PNG，.webp → WEBP，其余 JPEG。 */
	public static Bitmap.CompressFormat getCompressFormat(String name) {
		// Matching is on the lowercased name, so IMG.PNG gives PNG; a null name gives JPEG.
		String lower = name == null ? "" : name.toLowerCase();
		if (lower.endsWith(".png")) {
			return Bitmap.CompressFormat.PNG;
		} else if (lower.endsWith(".webp")) {
			return Bitmap.CompressFormat.WEBP;
		}
		return Bitmap.CompressFormat.JPEG;
	}

	/** 解码为不超过 maxWidth x maxHeight 的位图 (按 2 的幂缩小)；无法解码时返回 null。 */
	public static Bitmap getSuitableBitmap(Context context, Uri uri, int maxWidth, int maxHeight)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: no bitmap is returned, but outWidth and outHeight are filled in.
		options.inJustDecodeBounds = true;
		InputStream in = open(context, uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// e.g. a 4000x3000 image with a 1024x1024 limit gives sample 4 and decodes to 1000x750.
		options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		in = open(context, uri);
		// Decodes from a second stream opened on the same URI, because the bounds pass used up the
		// first.
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}

	public static Bitmap getSuitableBitmap(Context context, byte[] data, int maxWidth, int maxHeight)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Same two passes as the URI version; the array can simply be read twice.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** 拍照图片需要旋转的角度 (0/90/180/270)。 */
	public static int getCameraPhotoOrientation(Context context, Uri uri) {
		// Content URIs ask the media store for its orientation column, and a missing row or any
		// query error gives 0; other schemes, such as file, read the EXIF tag from the path.
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// This column already holds degrees, unlike the EXIF tag, which is mapped
					// below.
					return cursor.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return 0;
		}
		return readPictureDegree(uri.getPath());
	}

	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// A missing tag counts as normal and gives 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations match no case and give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			// A file that cannot be read is logged and gives 0.
			e.printStackTrace();
		}
		return degree;
	}

	public static Bitmap rotateBitmap(Context context, Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// filter true smooths the result; at 90 or 270 degrees the new bitmap's width and height
		// swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int width, int height) {
		// Scales to exactly width x height, ignoring the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 按路径的扩展名编码保存；失败返回 false。 */
	public static boolean saveBmpToPath(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// compress returns false when encoding fails, and that value is passed back as is; the
			// stream is closed in finally either way.
			return bitmap.compress(getCompressFormat(path), 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		int sample = 1;
		// Doubles until both sides fit, and a side equal to the limit fits; e.g. 2048 wide with a
		// limit of 1024 stops at 2. A failed bounds pass leaves both sizes at -1, so the sample
		// stays 1.
		while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
			sample *= 2;
		}
		return sample;
	}

	private static InputStream open(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		// openInputStream can return null; turning that into an IOException gives callers a single
		// failure path.
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		return in;
	}
}

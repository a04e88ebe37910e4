/*
 * Loads, saves and uploads user avatars and builds group avatars, looking first in an in-memory
 * cache, then in files on external storage, then in the OSS object store. Results reach callers
 * through IBitmapCallback: an immediate hit is reported on the calling thread, and later results
 * come from a queued LIFOTask. A full-size image is stored under the object key and a 160-pixel
 * thumbnail under the key with "_s" inserted before the extension; index 0 selects the thumbnail.
 * Two static maps timestamp recent 404s and recent group compositions, so repeated requests within
 * a delay skip network work.
 */
package com.quataren.common.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.R;
import com.quataren.common.effect.JoinBitmaps;
import com.quataren.common.net.IBitmapCallback;
import com.quataren.common.net.LIFOTask;
import com.quataren.common.net.LIFOThreadPool;
import com.quataren.common.oss.OSSClientAgent;
import com.quataren.common.utils.BitConverter;
import com.quataren.common.utils.ImageCache;
import com.quataren.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Future;

public final class AvatarLoader {
	/**
	 * Milliseconds (10 s) during which a freshly composed group avatar is not rebuilt from its
	 * members.
	 */
	private static final int GROUP_CHECK_DELAY = 1000 * 10;
	/**
	 * Milliseconds (20 s) after an OSS 404 during which the default avatar is returned without
	 * asking OSS again.
	 */
	private static final int CHECK_DELAY = 1000 * 20;
	private static final int AVATAR_SIZE = 160;
	private static final float TARGET_WIDTH = AVATAR_SIZE;
	private static final float TARGET_HEIGHT = AVATAR_SIZE;
	public static final int MAX_AVATAR_SIZE = 720;
	private LIFOThreadPool threadPool;
	private static Bitmap defaultAvatar;
	/**
	 * Maps an object key to the time of its last 404; static, so every loader instance shares it,
	 * and read or written only inside blocks synchronized on the map itself.
	 */
	private static HashMap<String, Long> noAvatarMap = new HashMap<String, Long>();
	/**
	 * Maps a group name to the time its composite was last built from member avatars; guarded the
	 * same way as noAvatarMap.
	 */
	private static HashMap<String, Long> groupAvatarMap = new HashMap<String, Long>();
	/**
	 * Memory cache keyed by the object key or group name, never by the "_s" thumbnail name.
	 */
	private ImageCache cache;

	public AvatarLoader() {
		this(8);
	}

	public AvatarLoader(int maxThreads) {
		this.threadPool = new LIFOThreadPool(maxThreads);
		this.cache = ImageCache.getInstance();
	}

	// Thumbnails are stored next to the full image with an "_s" suffix before the extension.
	private static String getThumbFilename(String filename) {
		LogUtil.i("AvatarLoader", "getThumbFilename filename:" + filename);
		// lastIndexOf picks the final dot, so "a/b.c.png" becomes "a/b.c_s.png"; a name with no
		// dot gives -1, and substring then throws.
		int index = filename.lastIndexOf('.');
		LogUtil.i("AvatarLoader", "getThumbFilename index:" + index);
		return filename.substring(0, index) + "_s" + filename.substring(index);
	}

	/**
	 * Writes the full bitmap to the key's file and, when index is 0 or no thumbnail exists yet, a
	 * 160x160 copy to the thumbnail file, both at quality 100 in the format chosen from the key.
	 * Nothing is written when external storage is unavailable, and any exception is printed and
	 * swallowed.
	 */
	private static void saveAvatar(Context context, String objectKey,
			Bitmap data, int index) {
		File avatarFile = ExternalFileStorage
				.getAvatarFile(context, objectKey);
		if (avatarFile != null) {
			FileOutputStream output = null;
			try {
				String thumbfn = getThumbFilename(objectKey);
				File avatarFilet = ExternalFileStorage.getAvatarFile(context,
						thumbfn);
				Bitmap.CompressFormat format = LocalBitmap.getCompressFormat(objectKey);
				output = new FileOutputStream(avatarFile);
				data.compress(format, 100, output);
				// Closing and nulling before reuse keeps the finally block from closing the first
				// stream twice while still closing the thumbnail stream.
				output.close();
				output = null;
				if (index == 0 || !avatarFilet.exists()) {
					Bitmap zoombitmap = LocalBitmap.resizeBitmap(context, data, 160, 160);
					output = new FileOutputStream(avatarFilet);
					zoombitmap.compress(format, 100, output);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
	}

	/**
	 * Index 0 reads the thumbnail file and any other index reads the full file; returns null when
	 * the file is absent. Index 1 leaves the memory cache untouched, while other indices fill it
	 * only if it has no entry for the key.
	 */
	private Bitmap getAvatar(Context context, String objectKey, int index)
			throws IOException {
		Bitmap bitmap = null;
		String key = objectKey;
		if (index == 0)
			key = getThumbFilename(objectKey);
		File avatarFile = ExternalFileStorage.getAvatarFile(context, key);
		if (avatarFile != null) {
			if (avatarFile.exists()) {
				bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
				if (1 != index && cache.get(objectKey) == null)
					cache.put(objectKey, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Scales the first bitmap to 160x160 only to learn the size, then draws every bitmap onto a
	 * fresh transparent canvas of that size through JoinBitmaps with a side of 160. Returns null
	 * when the first slot is null.
	 */
	private static Bitmap createTogetherBitmap(Bitmap[] bitmapsArr,
			Context context) {
		if (bitmapsArr.length >= 1 || bitmapsArr.length <= 9) {
			Bitmap commonBitmap = null;
			Bitmap dataTempBit = bitmapsArr[0];
			if (dataTempBit != null) {
				commonBitmap = zoomBitmap(dataTempBit);
				int itemHeight = commonBitmap.getHeight();
				int itemWidth = commonBitmap.getWidth();
				commonBitmap = Bitmap.createBitmap(itemWidth, itemHeight,
						Bitmap.Config.ARGB_8888);
				Canvas localCanvas = new Canvas(commonBitmap);
				localCanvas.drawColor(Color.TRANSPARENT);
				JoinBitmaps.join(localCanvas, Math.min(itemWidth, itemHeight),
						Arrays.asList(bitmapsArr));
			}
			return commonBitmap;
		} else {
			return null;
		}
	}

	/**
	 * Hashes the member names in array order, so the same members in another order give a
	 * different name; getBytes uses the platform default charset, and the digest is returned as
	 * hex.
	 */
	public static String makeGroupName(String[] members)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		for (int i = 0; i < members.length; i++) {
			md5.update(members[i].getBytes());
		}
		byte[] data = md5.digest();
		return BitConverter.toHexString(data, 0, data.length);
	}

	/**
	 * Decoded once and kept in a static field shared by all instances.
	 */
	public Bitmap getDefaultAvatar(Context context) {
		if (defaultAvatar == null)
			defaultAvatar = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.default_avatar);
		return defaultAvatar;
	}

	/**
	 * The memory cache is checked under objectKey, but when index is 0 the file check uses the
	 * thumbnail name.
	 */
	public boolean isLocalCached(Context context, String objectKey, int index) {
		String key = objectKey;
		boolean result = false;
		if (index == 0)
			key = getThumbFilename(objectKey);
		Bitmap bitmap = cache.get(objectKey);
		if (bitmap != null) {
			result = true;
		} else {
			File avatarFile = ExternalFileStorage.getAvatarFile(context, key);
			if (avatarFile != null)
				result = avatarFile.exists();
		}
		return result;
	}

	/**
	 * Uses the same lookup order as isLocalCached, so a cache hit is returned whatever index was
	 * asked for.
	 */
	public Bitmap getFromLocal(Context context, String objectKey, int index)
			throws IOException {
		String key = objectKey;
		Bitmap bitmap = null;
		if (index == 0)
			key = getThumbFilename(objectKey);
		bitmap = cache.get(objectKey);
		if (bitmap == null) {
			File avatarFile = ExternalFileStorage.getAvatarFile(context, key);
			if (avatarFile != null && avatarFile.exists()) {
				bitmap = getAvatar(context, objectKey, index);
			}
		}
		return bitmap;
	}

	/**
	 * Returns null, never a Future. Shows any stored full-size composite at once, then, unless a
	 * composite was built less than GROUP_CHECK_DELAY ago, loads each member's thumbnail and
	 * composes them once every slot is filled.
	 */
	public Future<Object> loadGroupAvatar(final Context context,
			final String memberName, final String[] members,
			final IBitmapCallback callback) throws OSSException, IOException {
		Bitmap bitmap = this.getFromLocal(context, memberName, 1);
		if (bitmap != null) {
			callback.OnSuccess(null, bitmap);
		}
		boolean result = false;
		synchronized (groupAvatarMap) {
			if (groupAvatarMap.containsKey(memberName)) {
				long starttime = groupAvatarMap.get(memberName);
				long timeDiff = System.currentTimeMillis() - starttime;
				if (timeDiff < GROUP_CHECK_DELAY) {
					result = true;
				}
			}
		}

		if (!result) {
			// Slot i belongs to members[i]; each callback fills its slot, and only the one that
			// finds no empty slot left builds the composite. For example, with three members the
			// third arrival composes.
			final Bitmap[] bitmapsArr = new Bitmap[members.length];
			for (int i = 0; i < members.length; i++) {
				final int pos = i;
				this.loadAvatar(context, members[i], 0,
						new IBitmapCallback() {

							@Override
							public void OnSuccess(String uri, Bitmap bitmap) {
								bitmapsArr[pos] = bitmap;
								for (Bitmap temp : bitmapsArr) {
									if (temp == null)
										return;
								}
								Bitmap bmp = createTogetherBitmap(bitmapsArr,
										context);
								// The timestamp is recorded only on this success path; a composite
								// finished by OnFailure is neither timestamped nor cached, so the
								// next call rebuilds it.
								synchronized (groupAvatarMap) {
									groupAvatarMap.put(memberName,
											System.currentTimeMillis());
								}
								cache.remove(memberName);
								cache.put(memberName, bmp);
								callback.OnSuccess(memberName, bmp);
							}

							@Override
							public void OnFailure(String uri) {
								// A failed member is shown as the default avatar so the composite
								// can still complete.
								bitmapsArr[pos] = getDefaultAvatar(context);
								for (Bitmap temp : bitmapsArr) {
									if (temp == null)
										return;
								}
								Bitmap bmp = createTogetherBitmap(bitmapsArr,
										context);
								callback.OnSuccess(memberName, bmp);
							}
						});
			}
		}
		return null;
	}

	public Future<Object> loadAvatar(final Context context,
			final String objectKey, final IBitmapCallback callback)
			throws OSSException {
		return this.loadAvatar(context, objectKey, 0, callback);
	}

	/**
	 * For index 0 the request may be answered at once from the memory cache or, within CHECK_DELAY
	 * of a 404, with the default avatar. A task is still queued and returned, but after an
	 * immediate answer it reads neither the file nor OSS.
	 */
	public Future<Object> loadAvatar(final Context context,
			final String objectKey, final int index,
			final IBitmapCallback callback) throws OSSException {
		Bitmap bitmap = null;
		if (index == 0) {
			bitmap = cache.get(objectKey);
			synchronized (noAvatarMap) {
				if (bitmap == null && noAvatarMap.containsKey(objectKey)) {
					long starttime = noAvatarMap.get(objectKey);
					long timeDiff = System.currentTimeMillis() - starttime;
					if (timeDiff < CHECK_DELAY) {
						bitmap = getDefaultAvatar(context);
					}
				}
			}
		}

		if (bitmap != null) {
			callback.OnSuccess(null, bitmap);
			Log.i(objectKey,
					"load form cache" + (bitmap.isRecycled() ? "1" : "0"));
		}
		// Captured as final for the task; when true, the task skips both the file read and the
		// download.
		final boolean find = (bitmap != null);
		LIFOTask task = new LIFOTask(new Runnable() {

			@Override
			public void run() {
				try {
					boolean findLocal = find;
					Bitmap lbitmap;
					if (!find) {
						lbitmap = getAvatar(context, objectKey, index);
						if (lbitmap != null) {
							findLocal = true;
							callback.OnSuccess(objectKey, lbitmap);
							Log.i(objectKey, "load from local file");
						}
					}
					OSSClientAgent oss = new OSSClientAgent(context);
					if (!findLocal) {
						Log.i(objectKey, "download from oss");
						// Downloaded data is decoded no larger than MAX_AVATAR_SIZE, saved to disk
						// with its thumbnail, and then replaces any memory cache entry.
						byte[] data = oss.getOSSData(objectKey);
						try {
							lbitmap = LocalBitmap.getSuitableBitmap(context,
									data, MAX_AVATAR_SIZE, MAX_AVATAR_SIZE);
							if (lbitmap == null) {
								callback.OnFailure(objectKey);
							} else {
								AvatarLoader.saveAvatar(context, objectKey,
										lbitmap, index);
								callback.OnSuccess(objectKey, lbitmap);
								cache.remove(objectKey);
								cache.put(objectKey, lbitmap);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (OSSException e) {
					// a 404 from OSS means the user has no avatar: remember it and use the default
					boolean noAvatar = false;
					if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
						if (404 == e.getOssRespInfo().getStatusCode()) {
							noAvatar = true;
							synchronized (noAvatarMap) {
								noAvatarMap.put(objectKey, System.currentTimeMillis());
							}
							// The noAvatarMap check runs only on a cache miss, so clearing the
							// entry lets the default be served for the next CHECK_DELAY ms.
							cache.remove(objectKey);
							callback.OnSuccess(objectKey,
									getDefaultAvatar(context));
						}
					}
					if (!noAvatar) {
						callback.OnFailure(objectKey);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.OnFailure(objectKey);
				}
			}
		});
		task.setName(objectKey);
		threadPool.submitTask(task);
		return task;
	}

	/**
	 * Decodes the picked image no larger than MAX_AVATAR_SIZE, rotates it by the camera
	 * orientation, encodes it in the key's format and uploads it asynchronously; the local copy is
	 * written only after the upload succeeds.
	 */
	public void uploadAvatar(final Context context, Uri imageUri,
			final String objectKey, final IBitmapCallback callback)
			throws IOException, OSSException {
		Bitmap lbitmap = LocalBitmap.getSuitableBitmap(context, imageUri,
				MAX_AVATAR_SIZE, MAX_AVATAR_SIZE);
		int orientation = LocalBitmap.getCameraPhotoOrientation(context,
				imageUri);
		if (orientation != 0) {
			lbitmap = LocalBitmap.rotateBitmap(context, lbitmap, orientation);
		}
		final Bitmap bitmap = lbitmap;
		Bitmap.CompressFormat format = LocalBitmap.getCompressFormat(objectKey);
		byte[] data = LocalBitmap.getBytes(bitmap, format);
		final OSSClientAgent oss = new OSSClientAgent(context);
		oss.putOSSDataAsync(objectKey, data, new SaveCallback() {

			@Override
			public void onSuccess(String objectKeyP) {
				try {
					// Index 0 forces the thumbnail to be regenerated from the new image, and
					// dropping the memory entry makes the next load read the new files.
					AvatarLoader.saveAvatar(context, objectKeyP, bitmap, 0);
					cache.remove(objectKeyP);
					callback.OnSuccess(objectKeyP, bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(String objectKeyP, int byteCount,
					int totalSize) {

			}

			@Override
			public void onFailure(String objectKeyP, OSSException ossException) {
				callback.OnFailure(objectKeyP);
			}
		});
	}

	/**
	 * Scales each axis on its own to 160, ignoring aspect ratio: a 320x240 image uses factors 0.5
	 * and about 0.667 and becomes 160x160.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = (float) TARGET_WIDTH / w;
		float scaleHeight = (float) TARGET_HEIGHT / h;
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}
}

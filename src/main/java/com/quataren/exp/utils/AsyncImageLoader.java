/*
 * Downloads images by URL on background threads and caches them as soft references, so memory
 * pressure can drop them. loadDrawable returns a live cached drawable at once. Otherwise it
 * returns null and later delivers the result through ImageCallback on the calling thread, via a
 * Handler. Every cache access holds the map's lock.
 */
package com.quataren.exp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback, final int num) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		// The no-argument Handler binds to the calling thread's Looper, so loadDrawable must be
		// called from a thread that has one.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				// On any failure this is null. The null is still cached and delivered, and because
				// the reference then holds nothing, the next call for this URL downloads again.
				Drawable drawable = loadImageFromUrl(imageUrl, num);
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();

		return null;
	}

	private static Drawable loadImageFromUrl(String strUrl, int num) {
		Drawable drawable = null;
		InputStream is = null;
		try {
			URL url = new URL(strUrl);
			is = (InputStream) url.getContent();
			Bitmap bitmap = RecfView.GetRoundedCornerBitmap(BitmapFactory.decodeStream(is), num);
			drawable = new BitmapDrawable(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}

/*
 * Process-wide LRU cache of decoded bitmaps keyed by string; the lazily created singleton sets its
 * limit in KB from the VM's maximum heap.
 */
package com.quataren.common.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存中的位图缓存 (LRU，占最大内存的 1/8)，全应用共用一个实例。
 */
public final class ImageCache {
	private static ImageCache instance;
	private final LruCache<String, Bitmap> cache;

	private ImageCache() {
		// Example: a 256 MB heap gives 262144 / 8 = 32768 KB, so sizeOf must also count in KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// At least 1, so every entry counts against the limit, even a bitmap under 1 KB.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		// Null keys are ignored here and in put and remove, because LruCache itself throws on
		// them.
		return key == null ? null : cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public void remove(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}
}

/*
 * Callback for a loaded bitmap, or for a failure, each reported with its path.
 */
package com.quataren.common.net;

import android.graphics.Bitmap;

public interface IBitmapCallback {
	public void OnSuccess(String path, Bitmap bitmap);
	public void OnFailure(String path);
}

package com.quataren.gstonechat.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Class containing some SDK specific methods, for SDK 16 and higher
 */
@TargetApi(16)
public class SDK16 {

	/**
	 * The runnable runs on the next animation frame. This needs API 16 or later.
	 */
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}

}

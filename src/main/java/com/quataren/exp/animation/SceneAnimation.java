/*
 * Plays a sequence of drawable frames in an ImageView, decoding one bitmap at a time and calling
 * back after the last frame. Frame 0 is shown at once, and each later frame follows mDuration
 * milliseconds after the previous one through postDelayed. For example, three frames at 100 ms
 * show at 0, 100 and 200 ms, with onComplete at 200.
 */
package com.quataren.exp.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class SceneAnimation {
	private int[] mFrameRess;
	private int mDuration;
	private int mLastFrameNo;
	private ImageView iv;
	private Bitmap bmp;
	private Callback callback;
	
	public SceneAnimation(int[] frameRess, int duration) {
		mFrameRess = frameRess;
		mDuration = duration;
		// The frame array needs at least one entry, since play always decodes index 0.
		mLastFrameNo = frameRess.length - 1;
	}

	private void playScene(final int frameNO) {
		if(frameNO == 0) {
			bmp = BitmapFactory.decodeResource(iv.getResources(), mFrameRess[0]);
			iv.setImageBitmap(bmp);
			if(mLastFrameNo == 0) {
				if(callback != null) {
					callback.onComplete();
				}
			} else {
				playScene(1);
			}
		} else {
			iv.postDelayed(new Runnable(){

				@Override
				public void run() {
					bmp.recycle();
					bmp = BitmapFactory.decodeResource(iv.getResources(), mFrameRess[frameNO]);
					iv.setImageBitmap(bmp);
					// A single frame completes in playScene(0) and never reaches this check.
					if(frameNO == mLastFrameNo) {
						if(callback != null) {
							callback.onComplete();
						}
					} else {
						playScene(frameNO+1);
					}
				}
				
			}, mDuration);
		}
	}

	public void play(ImageView iv, Callback callback) {
		this.iv = iv;
		this.callback = callback;
		playScene(0);
	}
	
	public interface Callback {
		void onComplete();
	}
}

/*
 * Plays a frame-by-frame animation in an ImageView by decoding one drawable resource at a time and
 * posting a reused runnable that shows the next frame after a fixed delay. play shows frame 0 and
 * starts the chain. Each run recycles the previous bitmap, decodes its frame and schedules the
 * next one, looping back to 0 or calling the callback at the last frame. stop removes the pending
 * runnable and clears the view, while running, bmp and iv are shared by every step.
 */
package com.quataren.common.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class SceneAnimation {
	private Bitmap bmp;
	private Callback callback;
	
	// 当前ImagView
	private ImageView iv;
	
	// 帧图片Id
	private int[] mFrameRess;
	// 播放速度间隔时插
	private int mDuration;
	// 最后一帧的编号
	private int mLastFrameNo;

	// 是否重复播放
	private boolean repeat;
	private boolean running = false;

	// 构造函数
	public SceneAnimation(int[] pFrameRess, int pDuration) {
		repeat = false;
		running = false;
		action = new IRunable();

		mFrameRess = pFrameRess;
		mDuration = pDuration;
		mLastFrameNo = mFrameRess.length - 1;
	}

	private IRunable action;

	/**
	 * One instance is posted again and again, so frameNO must be set just before each post.
	 */
	class IRunable implements Runnable {
		public int frameNO;

		public void setFrameNO(int frameNO) {
			this.frameNO = frameNO;
		}

		@Override
		public void run() {
			if (!running) {              // 已停止时释放当前帧
				iv.setImageBitmap(null);
				bmp.recycle();
			} else {
				// Recycling the shown bitmap before decoding the next keeps one decoded frame at a
				// time in memory.
				if (!bmp.isRecycled()) {
					iv.setImageBitmap(null);
					bmp.recycle();
				}
				bmp = BitmapFactory.decodeResource(
						iv.getResources(), 
						mFrameRess[frameNO]);  //放frameNO的桢。 包括0桢
				iv.setImageBitmap(bmp);
			    
				if (frameNO == mLastFrameNo) {  // 放完最后一桢了
					if (repeat) { // 需要循环播放时
						playScene(0);
					} else {
						// 不重复播放完成后的动作处理
						if (callback != null) {
							callback.onComplete();
						}
					}
				} else {
					playScene(frameNO+1);
				}
			}
		}
	}

	// 播放方法 
	private void playScene(int frameNO) {
		if (!running && bmp != null && !bmp.isRecycled()) {
			iv.setImageBitmap(null);
			bmp.recycle();
		} else {
			action.setFrameNO(frameNO);  // 先设桢的编号。
			// The delay is in milliseconds. With 100 and five frames, frame 4 appears about 400 ms
			// after play, plus decode time.
			iv.postDelayed(action, mDuration);              // 再调用。
		}
	}

	// 无重复播放
	public void play(ImageView iv, Callback callback) {
		this.iv = iv;
		this.callback = callback;
		running = true;

		bmp = BitmapFactory.decodeResource(iv.getResources(),
				mFrameRess[0]);
		iv.setImageBitmap(bmp);

		// Frame 0 is shown at once, so scheduling starts at 1, or at 0 again when there is only
		// one frame.
		playScene(Math.min(1, mLastFrameNo));  // 第0桢已显示，接着放第1桢。
	}

	// 可选重复播放
	public void play(ImageView iv, boolean repeat) {
		this.iv = iv;
		this.callback = null;
		this.repeat = repeat;
		running = true;

		bmp = BitmapFactory.decodeResource(iv.getResources(),
				mFrameRess[0]);
		iv.setImageBitmap(bmp);
		iv.setAdjustViewBounds(true);

		playScene(Math.min(1, mLastFrameNo));
	}
	
	
	
	// 停止播放
	public void stop() { //play的停止，如果重复播放一直在发起  
		
		iv.removeCallbacks(action);// 移除队列中待执行的帧
		iv.setImageBitmap(null);
		
		running = false;
	}

	// 运行完毕时调用的接口
	public interface Callback {
		void onComplete();
	}

}

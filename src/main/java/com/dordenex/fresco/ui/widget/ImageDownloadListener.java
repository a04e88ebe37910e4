package com.dordenex.fresco.ui.widget;

/**
 * 图片下载监听器
 *
 */
public interface ImageDownloadListener {
	
	/**
	 * 下载失败
	 */
	public void onFailure();
	
	/**
	 * 下载完成
	 */
	public void onFinish();
	
	/**
	 * 进度跟新
	 * @param progress
	 */
	public void onUpdate(int progress);
}

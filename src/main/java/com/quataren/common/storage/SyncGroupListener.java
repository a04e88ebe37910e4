/*
 * Listener with one no-argument callback for success and one for failure.
 */
package com.quataren.common.storage;

/**文件同步和下载回调监听
 * */
public interface SyncGroupListener {
	public void onSuccess();
	public void onFalure();
}

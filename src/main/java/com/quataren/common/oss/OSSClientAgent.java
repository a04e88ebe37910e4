/*
 * Moves whole objects to and from file storage over HttpURLConnection. The async methods queue a
 * get or a put on a shared daemon pool; each opens the object's URL, streams data in or out 8 KB
 * at a time with progress callbacks, and turns non-2xx statuses and I/O errors into OSSException.
 * One cancelled flag, shared by every task of this instance, stops the streaming loops and
 * suppresses the final success or failure callback.
 */
package com.quataren.common.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.quataren.common.config.Config;
import com.quataren.common.net.IAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 文件存储客户端: 按对象名整存整取，地址为 Config.getDefaultUrl(对象名) (GET 读取，PUT 写入，
 * 对象不存在时 404)。缩略图 (sizeMode 0) 读取 "对象名@!s"，回调里的对象名也带 "@!s"。
 * 异步方法在后台线程执行并在该线程回调；cancel() 之后不再回调。
 */
public class OSSClientAgent implements IAsyncTask {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static final int BUFFER_SIZE = 8192;
	private static final String THUMBNAIL_SUFFIX = "@!s";

	/**
	 * A cached pool reuses idle threads and lets any number run at once; daemon threads do not
	 * keep the process alive.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "oss");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Volatile so a cancel from another thread is seen inside the pool threads' loops; it is never
	 * reset, so a cancelled agent stays cancelled.
	 */
	private volatile boolean cancelled;

	public OSSClientAgent(Context context) {
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	/** 同步读取整个对象。 */
	public byte[] getOSSData(String objectKey) throws OSSException {
		// Runs on the caller's thread with no progress callbacks; after cancel, the read loop
		// stops, so the returned bytes may be fewer than the object holds.
		return get(objectKey, null);
	}

	public void getOSSDataAsync(String objectKey, GetBytesCallback callback) {
		// Mode 1 reads the original object.
		getOSSDataAsync(objectKey, 1, callback);
	}

	/** sizeMode 0 读取缩略图 (对象名@!s)，其余读取原文件。 */
	public void getOSSDataAsync(String objectKey, int sizeMode, final GetBytesCallback callback) {
		// e.g. key a/b.jpg with mode 0 becomes a/b.jpg@!s; every other mode keeps the key as it
		// is.
		final String key = sizeMode == 0 ? objectKey + THUMBNAIL_SUFFIX : objectKey;
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = get(key, callback);
					// A cancel during the read ends the loop early, and this check then drops the
					// partial result instead of delivering it.
					if (!cancelled) {
						callback.onSuccess(key, data);
					}
				} catch (OSSException e) {
					if (!cancelled) {
						callback.onFailure(key, e);
					}
				}
			}
		});
	}

	public void putOSSDataAsync(final String objectKey, final byte[] data, final SaveCallback callback) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				try {
					put(objectKey, data, callback);
					if (!cancelled) {
						callback.onSuccess(objectKey);
					}
				} catch (OSSException e) {
					if (!cancelled) {
						callback.onFailure(objectKey, e);
					}
				}
			}
		});
	}

	private HttpURLConnection open(String objectKey) throws IOException {
		// Config.getDefaultUrl builds the address from the object name, which is passed as given.
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.getDefaultUrl(objectKey)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private byte[] get(String objectKey, GetBytesCallback progress) throws OSSException {
		HttpURLConnection conn = null;
		try {
			conn = open(objectKey);
			int status = conn.getResponseCode();
			// Any status outside 200-299, such as 404 for a missing object, becomes an
			// OSSException carrying the code and message.
			if (status / 100 != 2) {
				throw new OSSException(objectKey, status, conn.getResponseMessage());
			}
			// -1 when the server sends no length; progress then reports a total of -1 and the
			// buffer starts at 8 KB.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 ? total : BUFFER_SIZE);
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while (!cancelled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				if (progress != null) {
					// Reports the running byte count after each chunk, e.g. 8192, 16384, and so
					// on.
					progress.onProgress(objectKey, out.size(), total);
				}
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			// Wraps every I/O failure, timeouts included, so callers only ever see OSSException.
			throw new OSSException(objectKey, e);
		} finally {
			if (conn != null) {
				// Runs on success and on every error path, so each connection is released.
				conn.disconnect();
			}
		}
	}

	private void put(String objectKey, byte[] data, SaveCallback progress) throws OSSException {
		HttpURLConnection conn = null;
		try {
			conn = open(objectKey);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			// Streams the body as it is written instead of buffering all of it; exactly
			// data.length bytes are declared.
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			for (int off = 0; off < data.length && !cancelled; off += BUFFER_SIZE) {
				int n = Math.min(BUFFER_SIZE, data.length - off);
				out.write(data, off, n);
				// The progress callback must not be null here, because it is called without a
				// check; e.g. 20000 bytes report 8192, 16384, then 20000.
				progress.onProgress(objectKey, off + n, data.length);
			}
			out.close();
			// The status is read only after the body is closed, so a rejection shows up only after
			// the whole upload has been sent.
			int status = conn.getResponseCode();
			if (status / 100 != 2) {
				throw new OSSException(objectKey, status, conn.getResponseMessage());
			}
		} catch (IOException e) {
			throw new OSSException(objectKey, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Round-trips bytes through OSSClientAgent and the backend's file store: an async upload, a
 * blocking download and an async download, then a missing key. Callbacks write into final arrays
 * and count down latches, so the test thread can wait and then read them.
 */
package com.quataren.common.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import backend.Backend;

/**
 * Upload then download through the file store stand-in, served on images.example (stubs/hosts
 * maps it to 127.0.0.1; the app's URLs use the default port 80).
 */
public class OSSClientAgentTest {
	@BeforeClass
	public static void startStore() throws Exception {
		Backend.start();
	}

	@AfterClass
	public static void stopStore() {
		Backend.stop();
	}

	@Test
	public void uploadedBytesComeBackWholeAndAsThumbnail() throws Exception {
		final byte[] data = new byte[50000];
		// Seed 1 makes the 50000 bytes the same on every run.
		new Random(1).nextBytes(data);
		final String key = "0123456789abcdef0123456789abcdef_S48.jpg";
		final CountDownLatch uploaded = new CountDownLatch(1);
		final String[] savedKey = new String[1];
		final Thread[] callbackThread = new Thread[1];
		final OSSException[] failure = new OSSException[1];

		new OSSClientAgent(null).putOSSDataAsync(key, data, new SaveCallback() {
			@Override
			public void onSuccess(String objectKey) {
				savedKey[0] = objectKey;
				callbackThread[0] = Thread.currentThread();
				uploaded.countDown();
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}

			@Override
			public void onFailure(String objectKey, OSSException e) {
				failure[0] = e;
				uploaded.countDown();
			}
		});
		// The wait times out after 10 s without failing; if no callback came, the key check below
		// fails instead.
		uploaded.await(10, TimeUnit.SECONDS);
		assertNull(failure[0]);
		assertEquals(key, savedKey[0]);
		// The callback must arrive on another thread, not on the caller's.
		assertNotSame(Thread.currentThread(), callbackThread[0]);
		// Backend.object reads what the store saved, so the upload is checked on the server side,
		// not only through its callback.
		assertArrayEquals(data, Backend.object(key));

		assertArrayEquals(data, new OSSClientAgent(null).getOSSData(key));

		final CountDownLatch downloaded = new CountDownLatch(1);
		final Object[] result = new Object[2];
		new OSSClientAgent(null).getOSSDataAsync(key, 0, new GetBytesCallback() {
			@Override
			public void onSuccess(String objectKey, byte[] bytes) {
				result[0] = objectKey;
				result[1] = bytes;
				downloaded.countDown();
			}

			@Override
			public void onProgress(String objectKey, int byteCount, int totalSize) {
			}

			@Override
			public void onFailure(String objectKey, OSSException e) {
				// A failure only releases the wait; the empty result then fails the key check.
				downloaded.countDown();
			}
		});
		downloaded.await(10, TimeUnit.SECONDS);
		// MyFileStorage names the local thumbnail after the "@!s" key it is given back
		assertEquals(key + "@!s", result[0]);
		assertArrayEquals(data, (byte[]) result[1]);
	}

	@Test
	public void missingObjectIsA404AsAvatarLoaderExpects() {
		try {
			// getOSSData throws, rather than returning null, for a key that was never uploaded.
			new OSSClientAgent(null).getOSSData("u404.png");
			fail("no exception");
		} catch (OSSException e) {
			assertEquals(OSSException.ExceptionType.OSS_EXCEPTION, e.getExceptionType());
			// A missing object must surface as a server-side OSS exception with status 404, not as
			// a client error.
			assertEquals(404, e.getOssRespInfo().getStatusCode());
		}
	}
}

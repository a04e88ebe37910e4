/*
 * Checks that UpdateService, started with an app name and a download address, fetches the file
 * over HTTP, saves it in the app's external downloads directory and then starts an activity to
 * install it. A local HttpServer serves known bytes, and the test polls for the started activity
 * before it compares the saved file byte for byte. The server is a field so that the after-method
 * can stop it whatever the test's outcome.
 */
package com.quataren.common.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private HttpServer server;

	@After
	public void stop() {
		// Null when a test fails before creating the server, so the check keeps teardown from
		// throwing.
		if (server != null) {
			// A delay of 0 stops the server at once and frees its port before the next test.
			server.stop(0);
		}
	}

	@Test
	public void downloadsTheApkAndOpensTheInstaller() throws Exception {
		final byte[] apk = new byte[20000];
		for (int i = 0; i < apk.length; i++) {
			// The cast wraps every 256 values (i = 256 gives 0, i = 300 gives 44), so the bytes
			// are not all alike and a shifted or truncated copy fails assertArrayEquals.
			apk[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort() to build the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();

		Application app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, UpdateService.class)
				.putExtra("Key_App_Name", "青石")
				.putExtra("Key_Down_Url", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);

		Intent installer = null;
		// Polls at most 100 times, 50 ms apart (about 5 s), because the installer intent may
		// appear after startCommand has returned.
		for (int i = 0; i < 100 && installer == null; i++) {
			Thread.sleep(50);
			installer = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(installer);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file name is the Key_App_Name extra followed by .apk.
		File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "青石.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}
}

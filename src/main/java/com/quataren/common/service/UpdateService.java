/*
 * When started with a download URL and an app name, onStartCommand posts an ongoing progress
 * notification and hands the work to a new thread. That thread downloads an .apk into the external
 * Downloads files folder and updates the notification as the percentage rises. It then either
 * removes the notification and opens the installer, or turns it into a failure notice. Each start
 * stops itself by its own startId when its thread ends; the manager and builder fields are shared
 * by all starts.
 */
package com.quataren.common.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app (extras Key_App_Name, Key_Down_Url) into the app's external
 * files folder with a progress notification, then opens the system installer on it.
 */
public class UpdateService extends Service {

	/**
	 * Every notify and cancel call here uses this id, so progress, failure and removal all act on
	 * one notification.
	 */
	private static final int NOTIFY_ID = 0x1e7;
	private static final String CHANNEL = "update";

	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// With no URL there is nothing to fetch; stopping by startId ends the service only if no
		// later start is pending.
		if (intent == null || intent.getStringExtra("Key_Down_Url") == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		final String appName = intent.getStringExtra("Key_App_Name");
		final String url = intent.getStringExtra("Key_Down_Url");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Channels exist from API 26 on, and a notification posted to a channel that does not
		// exist is not shown.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL, "版本更新", NotificationManager.IMPORTANCE_LOW));
		}
		builder = new NotificationCompat.Builder(this, CHANNEL)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(appName)
				.setContentText("正在下载...")
				.setOngoing(true)
				.setProgress(100, 0, false);
		notificationManager.notify(NOTIFY_ID, builder.build());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file is named after the app name, so two starts with the same name write to
				// the same file; a null name gives update.apk.
				File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
						(appName == null ? "update" : appName) + ".apk");
				if (download(url, apk)) {
					notificationManager.cancel(NOTIFY_ID);
					install(apk);
				} else {
					builder.setOngoing(false).setProgress(0, 0, false)
							.setSmallIcon(android.R.drawable.stat_sys_warning).setContentText("下载失败");
					notificationManager.notify(NOTIFY_ID, builder.build());
				}
				// Runs after success and after failure alike, so this start always ends its share
				// of the service.
				stopSelf(startId);
			}
		}).start();
		// NOT_STICKY: if the process is killed, the download does not restart.
		return START_NOT_STICKY;
	}

	private boolean download(String url, File apk) {
		HttpURLConnection conn = null;
		try {
			// getExternalFilesDir can return null when external storage is unavailable; the parent
			// is then null, and the resulting exception is caught below as a failed download.
			apk.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Any status other than 200 fails the download before a file is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// -1 when the server sends no length; percent then stays 0 and the bar never moves.
			long total = conn.getContentLength();
			long done = 0;
			int shown = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// done is a long, so done * 100 does not overflow on large files; e.g.
					// 5,000,000 of 20,000,000 bytes gives 25.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Notifies only when the whole percent rises, so there are at most about 100
					// updates rather than one per 8 KB chunk.
					if (percent > shown) {
						shown = percent;
						builder.setProgress(100, percent, false).setContentText("正在下载... " + percent + "%");
						notificationManager.notify(NOTIFY_ID, builder.build());
					}
				}
			} finally {
				// Closed in finally so both streams are released even when a read or write throws.
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			// From API 24 a file URI cannot be handed to another app, so a content URI from the
			// FileProvider with authority package name + .fileprovider is used, and read access is
			// granted with it.
			uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Required when starting an activity from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}

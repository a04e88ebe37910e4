/*
 * Maps file names to paths under the external storage root at gstone/<package name>/files/, with
 * subfolders for avatars, documents, images and HTML, and creates missing directories along the
 * way. Every getter returns null when external storage is not mounted. The returned file is never
 * created, though the folder getters create their folder. Results of mkdir and mkdirs are ignored,
 * so a directory that could not be made shows up only when the file is later used.
 */
package com.quataren.common.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class ExternalFileStorage {
	private static final String FILE_PATH_APP = "gstone";
	private static final String FILE_PATH_FILES = "files";
	private static final String FILE_PATH_AVATAR = "avatar";
	private static final String FILE_PATH_DOC = "doc";
	private static final String FILE_PATH_IMAGE = "image";
	private static final String FILE_PATH_HTML = "html";

	// A ".nomedia" file keeps the media scanner out of the directory.
	private static void shieldMediaDirectory(File dir) {
		// Only the file's existence matters, and a failure to create it is ignored.
		File nofile = new File(dir, ".nomedia");
		if (!nofile.exists()) {
			try {
				nofile.createNewFile();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Creates one level at a time with mkdir, parent before child, which works because each parent
	 * was ensured just before. The ".nomedia" marker is added only when the gstone directory is
	 * newly created.
	 */
	private static File checkExternalFilesStorage(Context context) {
		File appPath = new File(Environment.getExternalStorageDirectory(),
				FILE_PATH_APP);
		if (!appPath.exists()) {
			appPath.mkdir();
			shieldMediaDirectory(appPath);
		}
		File externalPath = new File(appPath, context.getPackageName());
		if (!externalPath.exists())
			externalPath.mkdir();
		File filesPath = new File(externalPath, FILE_PATH_FILES);
		if (!filesPath.exists())
			filesPath.mkdir();
		return filesPath;
	}

	public static File getAvatarFile(Context context, String filename) {
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File filesPath = checkExternalFilesStorage(context);
			File typePath = new File(filesPath, FILE_PATH_AVATAR);
			if (!typePath.exists())
				typePath.mkdir();
			file = new File(typePath, filename);
		}
		return file;
	}
	
	public static File getDocFile(Context context, String filename) {
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File filesPath = checkExternalFilesStorage(context);
			File typePath = new File(filesPath, FILE_PATH_DOC);
			if (!typePath.exists())
				typePath.mkdir();
			file = new File(typePath, filename);
		}
		return file;
	}
	
	public static File getImageFile(Context context, String filename) {
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File filesPath = checkExternalFilesStorage(context);
			File typePath = new File(filesPath, FILE_PATH_IMAGE);
			if (!typePath.exists())
				typePath.mkdir();
			file = new File(typePath, filename);
		}
		return file;
	}
	
	/**
	 * The folder sits directly under files, not under doc, and is created if missing.
	 */
	public static File getDocFolder(Context context, String foldername) {
		File typePath = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File filesPath = checkExternalFilesStorage(context);
			typePath = new File(filesPath, foldername);
			if (!typePath.exists())
				typePath.mkdir();
		}
		return typePath;
	}
	
	/**
	 * Files are nested in a folder named after the file without its extension, so "page.html"
	 * resolves to html/page/page.html, and mkdirs also creates html itself. The name must contain
	 * a dot, or substring throws.
	 */
	public static File getHtmlFile(Context context, String filename) {
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File filesPath = checkExternalFilesStorage(context);
			File typePath = new File(filesPath, FILE_PATH_HTML);
			int index = filename.lastIndexOf('.');
			File typePath2 = new File(typePath, filename.substring(0, index));
			if (!typePath2.exists())
				typePath2.mkdirs();
			file = new File(typePath2, filename);
		}
		return file;
	}
	
	/**
	 * Returns, and creates if needed, the same per-page folder that getHtmlFile uses, without a
	 * file inside.
	 */
	public static File getHtmlFolder(Context context, String filename) {
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File filesPath = checkExternalFilesStorage(context);
			File typePath = new File(filesPath, FILE_PATH_HTML);
			int index = filename.lastIndexOf('.');
			file = new File(typePath, filename.substring(0, index));
			if (!file.exists())
				file.mkdirs();
		}
		return file;
	}
}

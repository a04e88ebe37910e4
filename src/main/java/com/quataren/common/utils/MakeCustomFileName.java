/*
 * Builds file names from a file's MD5, its size in KB and either its media duration or its image
 * width and height, e.g. "<md5>_W640_H480_S120.jpg". ParserCustomFileName reads the W, H and S
 * fields back. The constructor reads the path, size, URI, suffix and duration once. Each name
 * getter recomputes the MD5 through LocalFile, and the image name also re-reads the bounds.
 */
package com.quataren.common.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;

import com.quataren.common.storage.LocalFile;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class MakeCustomFileName {

	private Context context;
	private String filePath;
	private Uri uri;
	private long fileSize;
	private String suffix;//文件格式后缀
	private long fileTime;

	public MakeCustomFileName(Context context, String filePath) {
		this.context = context;
		this.filePath = filePath;
		// Also replaces filePath with the absolute path, which the bitmap methods later decode.
		getData(filePath);
	}

	private void getData(String filePath) {
		File file = new File(filePath);
		this.filePath = file.getAbsolutePath();
		// Whole kilobytes, truncated, so a file under 1024 bytes gets S0.
		this.fileSize = file.length() / 1024;
		this.uri = Uri.fromFile(file);
		// The suffix keeps the dot, e.g. ".jpg"; a file name without a '.' has an empty suffix.
		String name = file.getName();
		suffix = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
		// Runs for every file, images included. Only IOException is caught.
		fileTime = getMediaTime(filePath);
	}

	/**
	 * 得到时长（秒）
	 */
	private long getMediaTime(String path) {
		long duration = 0;
		// prepare() runs synchronously, so construction waits until the media is opened.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			// Converts milliseconds to whole seconds, truncated, so 2500 ms gives 2.
			duration = player.getDuration() / 1000;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			player.release();
		}
		return duration;
	}

	public String getImgName() {
		return getImgStringName();
	}

	public String getFileName() {
		return getFileStringName();
	}

	public String getFileNameTime() {
		return getFileStirngNameTime();
	}

	/**
	 * 获取文件MD5码
	 */
	private String getFileMD5() {
		String name = "";
		try {
			name = LocalFile.getFileMD5(context, uri);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On failure an empty string is returned, so the name then starts with "_".
		return name;
	}

	/**
	 * 获取文件完整名称
	 */
	private String getFileStringName() {
		String name = "";
		name = getFileMD5() + "_S" + fileSize;
		name = name + suffix;
		return name;
	}

	/**
	 * 获取带时长的文件完整名称
	 */
	private String getFileStirngNameTime() {
		String name = "";
		name = getFileMD5() + "_T" + fileTime + "_S" + fileSize;
		name = name + suffix;
		return name;
	}

	/**
	 * 通过bitmap对象获取带宽高的图像名称
	 */
	private String getImgStringName() {
		String name = "";
		name = getFileMD5() + "_W" + getImgWidth() + "_H" + getImgHeight() + "_S" + fileSize;
		name = name + suffix;
		return name;
	}

	/**
	 * 获取图片宽度
	 */
	public int getImgWidth() {
		return getBitmapOptions(filePath).outWidth;
	}

	/**
	 * 获取图片高度
	 */
	public int getImgHeight() {
		return getBitmapOptions(filePath).outHeight;
	}

	/**
	 * 通过文件对象位图的数据选项内容
	 */
	public BitmapFactory.Options getBitmapOptions(String src) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image's size without allocating pixels. Each call decodes the file again.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		return options;
	}
}

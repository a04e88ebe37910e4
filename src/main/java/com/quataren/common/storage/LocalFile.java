package com.quataren.common.storage;

import android.content.Context;
import android.net.Uri;

import com.quataren.common.utils.BitConverter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 读取本地文件 (file:// 或 content://) 的内容与 MD5。
 */
public final class LocalFile {

	/**
	 * Copies in 8 KB chunks until read() returns -1, so the whole content ends up in memory; an
	 * empty file gives an empty array.
	 */
	public static byte[] getFileBytes(Context context, Uri uri) throws IOException {
		InputStream in = open(context, uri);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** 文件内容的 MD5，32 位小写十六进制。 */
	public static String getFileMD5(Context context, Uri uri) throws NoSuchAlgorithmException, IOException {
		// Unlike getFileBytes, this hashes chunk by chunk, so the content is never held in memory
		// at once.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		InputStream in = open(context, uri);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md5.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		byte[] digest = md5.digest();
		return BitConverter.toHexString(digest, 0, digest.length);
	}

	private static InputStream open(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		return in;
	}
}

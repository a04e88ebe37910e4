/*
 * Measures a file or a whole folder tree and formats the byte count in the largest unit that fits.
 */
package com.quataren.common.utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

	/** Size of a file, or of everything under a folder, as text such as "512B", "1.2MB". */
	public static String getAutoFileOrFilesSize(String path) {
		return formatSize(sizeOf(new File(path)));
	}

	private static long sizeOf(File file) {
		// A folder's size is the sum over its tree; a path that does not exist has length 0 and
		// gives "0B".
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles() is null for an unreadable folder, which then adds nothing.
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static String formatSize(long bytes) {
		// At most two decimals and no trailing zeros: 1536 gives "1.5KB", and 1048576 gives "1MB".
		DecimalFormat df = new DecimalFormat("0.##");
		if (bytes < 1024) {
			return bytes + "B";
		} else if (bytes < 1024 * 1024) {
			return df.format(bytes / 1024.0) + "KB";
		} else if (bytes < 1024 * 1024 * 1024) {
			return df.format(bytes / (1024.0 * 1024)) + "MB";
		}
		return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
	}
}

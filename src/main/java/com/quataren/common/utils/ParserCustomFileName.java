/*
 * Reads the width, height and size fields out of names such as "<md5>_W640_H480_S120.jpg". The
 * part before the first dot is split on "_", and each getter scans the tokens from the last one
 * for its leading letter, returning 0 when none matches.
 */
package com.quataren.common.utils;

import android.annotation.SuppressLint;

import java.util.Locale;

public class ParserCustomFileName {

	private String[] tepStrings;

	public ParserCustomFileName(String fileName) {
		parserFileName(fileName);

	}

	private void parserFileName(String fileName) {
		if (fileName.contains(".")) {
			// Cuts at the first dot, so every later dot and the suffix are dropped.
			fileName = fileName.substring(0, fileName.indexOf("."));
			tepStrings = fileName.split("_");
		} else {
			tepStrings = fileName.split("_");
		}
	}

	public int getImgWidth() {
		int width = 0;
		// A name without "_" gives one token, so every getter returns 0. A matched token whose
		// rest is not numeric throws NumberFormatException.
		if (tepStrings.length > 1) {
			for (int i = tepStrings.length - 1; i >= 0; i--) {
				String temp = tepStrings[i];
				temp.toUpperCase(Locale.getDefault());
				if (temp.startsWith("W")) {
					width = Integer.parseInt(temp.substring(1));
					break;
				}
			}
		}
		return width;
	}

	public int getImgHeight() {
		int height = 0;
		if (tepStrings.length > 1) {
			for (int i = tepStrings.length - 1; i >= 0; i--) {
				String temp = tepStrings[i];
				temp.toUpperCase(Locale.getDefault());
				if (temp.startsWith("H")) {
					height = Integer.parseInt(temp.substring(1));
					break;
				}
			}
		}
		return height;
	}

	private long getFileSize() {
		long size = 0;
		if (tepStrings.length > 1) {
			for (int i = tepStrings.length - 1; i >= 0; i--) {
				String temp = tepStrings[i];
				temp.toUpperCase(Locale.getDefault());
				if (temp.startsWith("S")) {
					size = Long.parseLong(temp.substring(1));
					break;
				}
			}
		}
		return size;
	}

	@SuppressLint("UseValueOf")
	public String getFileSizeWithUnit() {
		long size_b = this.getFileSize();
		String fileSize;
		// The S value is taken as kilobytes: 0 gives an empty string and 512 gives "512 K". 1536
		// gives 15360/1024 = 15, so "1.5 M", and 2097152 gives 2048.0 and then "2.0 G".
		if (size_b == 0) {
			fileSize = "";
		} else if (size_b < 1024) {
			fileSize = String.valueOf(size_b) + " K";
		} else {
			double size_k = new Double(Math.round(size_b * 10 / 1024)) / 10;

			if (size_k < 1024) {
				fileSize = String.valueOf(size_k) + " M";
			} else {
				fileSize = String.valueOf(new Double(Math.round(size_k * 10 / 1024d)).doubleValue() / 10) + " G";
			}
		}
		return fileSize;
	}

}

package com.quataren.common.utils;

import java.io.ByteArrayOutputStream;

/**
 * Hex conversion helpers for byte arrays.
 */
public class BitConverter {
	/**
	 * Converts an array of <code>byte</code> values into a string.
	 * 
	 * @param data
	 *            The array to be converted.
	 * @param offset
	 *            An offset into the array.
	 * @param length
	 *            The number of bytes to convert.
	 * @return A string indicating hexadecimal values.
	 * @exception NullPointerException
	 *                If <code>data</code> is <code>null</code>.
	 * @exception IndexOutOfBoundsException
	 *                If <code>offset</code> or <code>length</code> parameters
	 *                are invalid.
	 */
	public static String toHexString(byte[] data, int offset, int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = offset, end = offset + length; i < end; i++) {
			// Masking with 0xFF stops sign extension, so byte -1 gives "ff" and not "ffffffff".
			String val = Integer.toHexString(data[i] & 0xFF);
			builder.append(val.length() == 1 ? "0" + val : val);
		}
		return builder.toString();
	}

	/**
	 * Converts a hexadecimal string into an array of <code>byte</code> values.
	 * 
	 * @param value
	 *            The hexadecimal string to be converted.
	 * @return An array of <code>byte</code> values corresponding to the string
	 *         parameter; empty if the string is empty.
	 * @exception IndexOutOfBoundsException
	 *                If the string doesn't contain paired hexadecimal values.
	 */
	public static byte[] fromHexString(String value) {
		byte[] array;
		int length = value.length();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < length;) {
			// Ignore white spaces.
			char h;
			// Skips spaces before each pair only. A space between the two digits of a pair is read
			// as a digit.
			while ((h = value.charAt(i++)) == ' ') {
			}
			int hig = Character.digit(h, 16);
			// Character.digit returns -1 for a character that is not hex, which then corrupts the
			// byte without raising an error.
			int low = Character.digit(value.charAt(i++), 16);
			out.write((byte) ((hig << 4) | low));
		}
		array = out.toByteArray();
		return array;
	}
}

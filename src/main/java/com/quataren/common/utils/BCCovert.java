/*
 * Converts between half-width ASCII and full-width forms by shifting each printable character by a
 * fixed offset, with the space handled as a special case. Both directions leave every other
 * character unchanged and pass null straight through.
 */
package com.quataren.common.utils;

public class BCCovert {
	static final char SBC_SPACE = 12288; // 全角空格 12288

	static final char DBC_SPACE = 32; // 半角空格 32

	static final char SBC_CHAR_START = 65281; // 全角!

	static final char SBC_CHAR_END = 65374; // 全角~

	static final char DBC_CHAR_START = 33; // 半角!

	static final char DBC_CHAR_END = 126; // 半角~

	/**
	 * The step is 65281 minus 33, so '!' (33) maps to 65281, 'A' (65) to 65313 and '~' (126) to
	 * 65374. The space needs its own case because 32 plus the step does not land on the full-width
	 * space 12288.
	 */
	static final int CONVERT_STEP = 65248; // 全角半角转换间隔

	/**
	 * 半角转全角
	 * 
	 * @param src
	 *            字符序列，可为 null.
	 * @return 全角字符串.
	 */
	public static <T extends CharSequence> T bj2qj(T src) {
		if (src != null) {
			char[] c = src.toString().toCharArray();
			StringBuilder buf = new StringBuilder(src.length());

			for (int i = 0; i < c.length; i++) {
				if (c[i] == DBC_SPACE) { // 如果是半角空格，直接用全角空格替代
					buf.append(SBC_SPACE);
				} else if ((c[i] >= DBC_CHAR_START) && (c[i] <= DBC_CHAR_END)) {
					// 字符是!到~之间的可见字符

					buf.append((char) (c[i] + CONVERT_STEP));
				} else { // 不对空格以及ascii表中其他可见字符之外的字符做任何改变
					buf.append(c[i]);
				}
			}
			// The result is always a String, cast to T without a check.
			src = (T) buf.toString();
		}
		return src;
	}

	

	/**
	 * 全角转半角
	 * 
	 * @param src
	 *            字符序列，可为 null.
	 * @return 半角字符串
	 */
	public static <T extends CharSequence> T qj2bj(T src) {
		if (src != null) {
			char[] c = src.toString().toCharArray();
			StringBuilder buf = new StringBuilder(src.length());
			for (int i = 0; i < src.length(); i++) {
				if (c[i] >= SBC_CHAR_START && c[i] <= SBC_CHAR_END) {
					buf.append((char) (c[i] - CONVERT_STEP));
				} else if (c[i] == SBC_SPACE) { // 如果是全角空格，直接用半角空格替代

					buf.append(DBC_SPACE);
				} else { // 其他字符保持不变

					buf.append(c[i]);
				}
			}
			src = (T) buf.toString();
		}
		return src;
	}

	/**
	 * Demo round trip that converts a mixed string to half-width and back, printing each step.
	 */
	public static void main(String[] args) {

		System.out.println(" a,b ,c ");
		String s1 = "nihao" + "ｈｋ" + '　' + "｜　　　" + "ｎｉｈｅｈｅ" + '　' + "，。　" + "７８　　７　";
		String s2 = qj2bj(s1);
		System.out.println(s2);
		String s3 = bj2qj(s2);
		System.out.println(s3);
	}
}

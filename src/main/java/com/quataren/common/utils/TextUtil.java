package com.quataren.common.utils;

import android.text.InputType;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class TextUtil {

    public static boolean isEmpty(String text) {
        return null == text || "".equals(text);
    }

    public static String maskPhoneNumber(String phoneNumber) {
        char[] cs = phoneNumber.toCharArray();

        // Replaces characters 3 to 9 with '*'; input shorter than 10 characters throws.
        Arrays.fill(cs, 3, 10, '*');

        return new String(cs);
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits. The chat password is this digest of the
     * session token (Utility.getStrMD5 returns the same).
     */
    public static String toMD5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes a text field wrap over several lines (at most maxLines) instead of scrolling
     * sideways, keeping the text keyboard.
     */
    public static void setEdittextInputType(EditText editText, int resId, int maxLines) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setHorizontallyScrolling(false);
        editText.setMaxLines(maxLines);
    }

}

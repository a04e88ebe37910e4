package com.quataren.exp.utils;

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

}

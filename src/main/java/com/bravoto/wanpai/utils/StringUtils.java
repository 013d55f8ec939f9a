/*
 * Provides a null-safe emptiness check: true for null or a zero-length string.
 */
package com.bravoto.wanpai.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }


}

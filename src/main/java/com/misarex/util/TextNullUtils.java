package com.misarex.util;

/**
 * Null-or-empty test for strings.
 */
public class TextNullUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}

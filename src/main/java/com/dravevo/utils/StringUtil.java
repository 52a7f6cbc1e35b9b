package com.dravevo.utils;

/**
 * String checks.
 */
public class StringUtil {

    /** True for null, "" and the text "null" that a missing JSON value turns into. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }
}

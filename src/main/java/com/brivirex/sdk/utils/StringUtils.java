package com.brivirex.sdk.utils;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * A valid string is not null and has at least one character that is not white space.
     */
    public static boolean isValidString(String value) {
        return value != null && !value.trim().isEmpty();
    }
}

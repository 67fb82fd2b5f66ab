package com.dallero.sdk.util;

public class ErrorReporter {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
}

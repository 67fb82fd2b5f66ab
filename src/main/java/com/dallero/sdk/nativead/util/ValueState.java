package com.dallero.sdk.nativead.util;

/**
 * The state an AdHolder is in: DEFINED once it holds a value that was meant.
 */
public enum ValueState {
    DEFINED, NOT_DEFINED
}

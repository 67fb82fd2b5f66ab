package com.dallero.sdk.nativead.util;

public interface ResultCallback<T> {
    void onResult(T result);
}

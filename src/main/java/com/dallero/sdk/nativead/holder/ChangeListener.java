package com.dallero.sdk.nativead.holder;

public interface ChangeListener<T> {
    void onChanged(T value);
}

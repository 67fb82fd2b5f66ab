/*
 * Holds a value with a ValueState. set marks the state DEFINED, then tells the keyed listeners and
 * hands the value to the callbacks queued by await. A callback that finds the value defined is
 * answered at once. Otherwise either set or a main-looper timeout answers it, and whichever comes
 * second finds the callback gone and does nothing. Nothing is locked, so every call must come from
 * the main thread.
 */
package com.dallero.sdk.nativead;

import android.os.Handler;
import android.os.Looper;

import com.dallero.sdk.nativead.holder.ChangeListener;
import com.dallero.sdk.nativead.util.ResultCallback;
import com.dallero.sdk.nativead.util.ValueState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A value with a state. Setting it defines it and tells the listeners and every waiting callback.
 * Used on the main thread.
 */
public class AdHolder<T> {
    private T value;
    private ValueState state;
    private final LinkedHashMap<Integer, ChangeListener<T>> listeners = new LinkedHashMap<>();
    private final List<ResultCallback<T>> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdHolder(T value, ValueState state) {
        this.value = value;
        this.state = state;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        state = ValueState.DEFINED;
        // Iterates over a copy, so a listener may add or remove listeners while it is being told.
        for (ChangeListener<T> listener : new ArrayList<>(listeners.values())) {
            listener.onChanged(value);
        }
        // The list is copied and cleared before any callback runs. Each waiting callback therefore
        // gets this value only once, and its pending timeout later finds nothing to remove.
        List<ResultCallback<T>> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (ResultCallback<T> callback : callbacks) {
            callback.onResult(value);
        }
    }

    /**
     * Answers at once when the value is defined; else when it is set, or with the value held when
     * the time is up, whichever comes first.
     */
    public void await(long ms, final ResultCallback<T> callback) {
        if (state == ValueState.DEFINED) {
            callback.onResult(value);
            return;
        }
        waiting.add(callback);
        // The timeout is never cancelled; after a set it simply finds the callback gone. If it
        // fires first, the callback gets whatever value is held then, which for an undefined
        // holder is the initial value.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waiting.remove(callback)) {
                    callback.onResult(value);
                }
            }
        }, ms);
    }

    /**
     * Replaces the listener under this key; it hears the value at once when it is defined.
     */
    public void addListener(int key, ChangeListener<T> listener) {
        // Replacing an existing key keeps that key's original place in the LinkedHashMap, so
        // listeners are always told in first-added order.
        listeners.put(key, listener);
        if (state == ValueState.DEFINED) {
            listener.onChanged(value);
        }
    }

    public void removeListener(int key) {
        listeners.remove(key);
    }
}

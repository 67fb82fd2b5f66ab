package com.evtetia;

/** Told whether the user watched the video through. */
public interface VideoResult {
    void onResult(boolean result);
}

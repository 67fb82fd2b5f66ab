package com.evtetia;

/** The app's listener for video ads. */
public interface VideoAdListener {
    void onRequest();

    void onReady();

    void onFail();

    void onStart();

    void onClick();
}

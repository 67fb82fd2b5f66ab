package com.evtetia;

/** The app's listener for popup and banner ads. */
public interface AdListener {
    void onRequest();

    void onReady();

    void onFail();

    void onShow();

    void onClick();

    void onClose();
}

package com.evtetia;

/** What the ad classes hear from their pages (through JS) and from their own loading. */
interface LocalAdListener {
    void onRequest();

    void onReady();

    void onFail();

    void onShow();

    void onClick(String id, String click);

    void onClose();

    void mute(boolean mute);

    void setOrientation(int orientation);

    void onVideoViewPass(String status, String time);

    void onBackPressedResult(String result);
}

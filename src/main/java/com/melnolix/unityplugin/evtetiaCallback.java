/*
 * Defines the callbacks for popup and video ad events, one method for each stage from the request
 * through ready or fail, show, click, close and result.
 */
package com.melnolix.unityplugin;

/** Implemented by the Unity side and handed in with EvtetiaUtil.setCallBackListener. */
public interface evtetiaCallback {
    void onPopupRequest();

    void onPopupReady();

    void onPopupFail();

    void onPopupShow();

    void onPopupClick();

    void onPopupClose();

    void onVideoRequest();

    void onVideoReady();

    void onVideoFail();

    void onVideoStart();

    void onVideoClick();

    void onVideoResult(boolean result);
}

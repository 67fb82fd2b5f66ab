package com.dallero.sdk.nativead;

/**
 * Why a load failed: the request failed or its answer could not be read, or the server had no ad.
 */
public enum LoadErrorStatus {
    NETWORK_ERROR, NO_AD
}

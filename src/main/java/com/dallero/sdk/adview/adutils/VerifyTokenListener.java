/*
 * Declares one callback, onTokenVerified, which AdHelper.verifyToken calls on the main thread with
 * the token's state or an error value.
 */
package com.dallero.sdk.adview.adutils;

/**
 * Hears the state the server gives a token.
 */
public interface VerifyTokenListener {

    /** active, inactive and test are the states the server names; the others are errors. */
    enum TokenResult {
        active,
        inactive,
        test,
        invalidToken,
        networkError
    }

    void onTokenVerified(TokenResult result);
}

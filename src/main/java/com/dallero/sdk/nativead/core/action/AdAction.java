package com.dallero.sdk.nativead.core.action;

/**
 * What an adservice: link of a landing page asks for.
 */
public class AdAction {
    private final boolean finish;

    AdAction(boolean finish) {
        this.finish = finish;
    }

    /** Whether the call-to-action screen closes once the action link is open. */
    public boolean shouldFinish() {
        return finish;
    }
}

/*
 * Holds the link from an action response. AdActionRequest fills the package-private field, and the
 * link is "" when the response had none.
 */
package com.dallero.sdk.nativead;

/**
 * The server's answer to an action request: the link a click on the landing page opens.
 */
public class ActionResult {
    String link;

    public ActionResult() {
    }

    public String getLink() {
        return link;
    }
}

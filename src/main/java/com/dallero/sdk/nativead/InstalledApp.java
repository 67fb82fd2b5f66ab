/*
 * Holds one row of InstalledAppRegistry, fixed at construction: its row id, the package name and
 * the two token strings saved with the click. The registry's find queries build it.
 */
package com.dallero.sdk.nativead;

/**
 * An app promoted by a clicked ad, as the registry keeps it.
 */
public class InstalledApp {
    private final long id;
    private final String packageName;
    private final String token;
    private final String adToken;

    public InstalledApp(long id, String packageName, String token, String adToken) {
        this.id = id;
        this.packageName = packageName;
        this.token = token;
        this.adToken = adToken;
    }

    public long getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getToken() {
        return token;
    }

    public String getAdToken() {
        return adToken;
    }
}

/*
 * Starts the SDK for an application. Building registers an activity lifecycle tracker, calls
 * ActivityRegistrar.register with the test-mode flag, and stores fresh client info in the shared
 * AdManager. It then starts AdPackageHandler with the unit code. All of this runs in the
 * constructor, so it happens again each time build() is called.
 */
package com.dallero.sdk.nativead;

import android.app.Application;

import com.dallero.sdk.nativead.core.AdManager;
import com.dallero.sdk.nativead.core.AdPackageHandler;
import com.dallero.sdk.nativead.ActivityRegistrar;
import com.dallero.sdk.nativead.util.ClientInfo;
import com.dallero.sdk.nativead.view.LifecycleTracker;

public class Dallero {
    private Dallero() {
    }

    public Dallero(Builder builder) {
        builder.application.registerActivityLifecycleCallbacks(new LifecycleTracker());
        ActivityRegistrar.register(builder.application, builder.testMode);
        ClientInfo clientInfo = ClientInfo.create(builder.application);
        AdManager adManager = AdManager.getInstance(builder.application);
        adManager.setClientInfo(clientInfo);
        AdPackageHandler.start(adManager, builder.unitCode);
    }

    public static class Builder {
        private Application application;
        private String unitCode;
        /**
         * Stays false unless setTestMode is called before build.
         */
        private boolean testMode;

        public Builder(Application application, String unitCode) {
            this.application = application;
            this.unitCode = unitCode;
        }

        public Builder setTestMode(boolean enabled){
            this.testMode = enabled;
            return this;
        }

        public Dallero build() {
            return new Dallero(this);
        }
    }
}

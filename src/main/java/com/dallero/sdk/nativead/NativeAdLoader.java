/*
 * Configures and starts native ad loads. Builder checks the unit code and the listener and raises
 * a request count below 1 to 1; the constructor then caps it at MAX_REQUEST. loadAd writes the
 * request count, the empty-unit-code flag and fresh client info into the shared AdManager, then
 * asks it to load. Because the manager is shared, each load overwrites those settings from any
 * earlier loader.
 */
package com.dallero.sdk.nativead;

import android.content.Context;

import com.dallero.sdk.nativead.core.AdManager;
import com.dallero.sdk.nativead.util.ClientInfo;

public class NativeAdLoader {
    public final static int MAX_REQUEST = 5;
    private final boolean loggingEnabled;
    private final Context context;
    private final NativeAdLoadingListener listener;
    private final String unitCode;
    private final boolean allowEmptyUnitCode;
    private boolean loading;
    private int requestNumber;

    private NativeAdLoader(Builder builder) {
        unitCode = builder.unitCode;
        allowEmptyUnitCode = builder.allowEmptyUnitCode;
        loggingEnabled = builder.loggingEnabled;
        listener = builder.listener;
        context = builder.context;
        // Example: setRequestNumber(8) stays 8 through build, then becomes min(8, 5) = 5.
        // setRequestNumber(0) becomes 1 in build and stays 1 here.
        requestNumber = Math.min(builder.requestNumber, MAX_REQUEST);
        loading = false;
    }

    public final boolean isLoading() {
        return loading;
    }

    public final void loadAd() {
        AdManager adManager = AdManager.getInstance(context);
        adManager.setRequestNumber(requestNumber);
        adManager.setAllowEmptyUnitCode(allowEmptyUnitCode);
        adManager.setClientInfo(ClientInfo.create(context));
        adManager.loadAd(unitCode, listener);
    }

    public static class Builder {
        private Context context;
        /**
         * A null unit code passes the empty check in build, because "".equalsIgnoreCase(null) is
         * false.
         */
        private String unitCode = "";
        private int requestNumber = 1;
        private NativeAdLoadingListener listener = null;
        private boolean allowEmptyUnitCode = false;
        private boolean loggingEnabled = false;

        public Builder(Context context, String unitCode) {
            this.context = context;
            this.unitCode = unitCode;
        }

        public final Builder setRequestNumber(int number) {
            this.requestNumber = number;
            return this;
        }

        public final Builder setListener(NativeAdLoadingListener listener) {
            this.listener = listener;
            return this;
        }

        public final Builder setLogging(boolean enable) {
            this.loggingEnabled = enable;
            return this;
        }

        public final NativeAdLoader build() {
            // Checks run in order: unit code first, then listener. A builder missing both reports
            // the unit code.
            if ("".equalsIgnoreCase(unitCode) && !allowEmptyUnitCode) {
                throw new IllegalArgumentException("The Load Ad request must have unitCode. please set it in the setUnitCode() method.");
            }

            if (listener == null) {
                throw new IllegalArgumentException("The Load Ad request must have the callback. please set it in the setListener() method.");
            }

            if (requestNumber < 1) {
                requestNumber = 1;
            }

            return new NativeAdLoader(this);
        }
    }
}

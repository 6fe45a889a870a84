/*
 * addTestDevice drops its device ID here, unlike the SDK, which records it.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request: it carries nothing, since no ad ever fills.
 */
public class AdRequest {
    /** The error code the listeners hear: there is no ad to show. */
    static final int NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

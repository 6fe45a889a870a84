package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * Stand-in for the ad service's native ad options: they carry nothing, since no ad ever fills.
 */
public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        /**
         * The options are ignored here; the library keeps them.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}

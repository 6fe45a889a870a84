package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's video options: they carry nothing, since no ad ever fills.
 */
public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        /**
         * The flag is ignored here, while the library stores it.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}

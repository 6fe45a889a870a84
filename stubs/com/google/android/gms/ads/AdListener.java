/*
 * Only three callbacks exist here; the SDK's listener also has others, such as onAdOpened.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}

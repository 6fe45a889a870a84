/*
 * The context and ad unit ID are ignored here, so loading works without an ID; the SDK needs the
 * ID set before loadAd.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service's full-screen ad: no ad ever fills, so it is never loaded and never
 * shown.
 */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Reports failure on the main looper to the listener, if one is set by then. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: nothing is ever loaded. */
    public void show() {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}

/*
 * Image lacks getUri and getScale.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ad service's native ad base class; no instance is ever made, since no ad fills.
 */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}

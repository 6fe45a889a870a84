package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's content ad container: it only remembers its asset views.
 */
public class NativeContentAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View logoView;
    private View advertiserView;

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View v) {
        headlineView = v;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View v) {
        bodyView = v;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View v) {
        callToActionView = v;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setLogoView(View v) {
        logoView = v;
    }

    public View getLogoView() {
        return logoView;
    }

    public void setAdvertiserView(View v) {
        advertiserView = v;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    /**
     * Does nothing here; the library binds the ad to this view for impression and click tracking.
     */
    public void setNativeAd(NativeAd ad) {
    }
}

// Stand-in for Google Mobile Ads' interstitial ad (an outside ad service, not rebuilt here): loads answer on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private static final int NO_FILL = 3;

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Load an ad; the listener set when the answer arrives hears it. */
    public void loadAd(AdRequest request) {
        boolean fill = AdRequest.takeFill();
        Log.d(TAG, "load " + adUnitId + ", filled=" + fill);
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(NO_FILL);
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Show a loaded ad: it opens, closes and is used up. */
    public void show() {
        if (!loaded) {
            Log.d(TAG, "show called with no ad loaded");
            return;
        }
        loaded = false;
        if (listener != null) {
            // Unlike the library, where closing waits for the user to dismiss the ad, both events
            // fire here before show returns.
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}

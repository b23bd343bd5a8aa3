// Stand-in for Google Mobile Ads' rewarded ad (an outside ad service, not rebuilt here): loads answer on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static final String TAG = "RewardedAd";
    private static final int NO_FILL = 3;
    private static final int NOT_READY = 2;

    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Load an ad; the answer is posted on the main looper. */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        boolean fill = AdRequest.takeFill();
        Log.d(TAG, "load " + adUnitId + ", filled=" + fill);
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = fill;
            if (fill) {
                callback.onRewardedAdLoaded();
            } else {
                callback.onRewardedAdFailedToLoad(NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Show a loaded ad: it opens, rewards, closes and is used up. */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(NOT_READY);
            return;
        }
        loaded = false;
        // Unlike the library, where reward and close wait on the user watching and dismissing the
        // ad, all three fire here before show returns.
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem());
        callback.onRewardedAdClosed();
    }
}

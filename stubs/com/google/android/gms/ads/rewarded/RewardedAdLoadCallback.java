// Stand-in for Google Mobile Ads' rewarded-ad load callback (an outside ad service, not rebuilt here).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdFailedToLoad(int errorCode) {}

    public void onRewardedAdLoaded() {}
}

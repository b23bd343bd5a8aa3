// Stand-in for Google Mobile Ads' rewarded-ad show callback (an outside ad service, not rebuilt here).
package d.c.b.b.a.b0;

public abstract class c_2 {
    public void onRewardedAdOpened() {}

    public void onRewardedAdClosed() {}

    public void onUserEarnedReward(a reward) {}

    public void onRewardedAdFailedToShow(int errorCode) {}
}

// Stand-in for Google Mobile Ads' rewarded-ad load callback (an outside ad service, not rebuilt here).
package d.c.b.b.a.b0;

public abstract class d_2 {
    public void onRewardedAdFailedToLoad(int errorCode) {}

    public void onRewardedAdLoaded() {}
}

// Stand-in for Google Mobile Ads' ad listener (an outside ad service, not rebuilt here): override the events you need.
package d.c.b.b.a;

public abstract class c_2 {
    public void onAdClicked() {}

    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLeftApplication() {}

    public void onAdOpened() {}

    public void onAdLoaded() {}
}

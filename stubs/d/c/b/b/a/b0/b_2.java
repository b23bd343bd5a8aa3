// Stand-in for Google Mobile Ads' rewarded ad (an outside ad service, not rebuilt here): loads answer on the main looper.
package d.c.b.b.a.b0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.ads.AdRequest;

public class b_2 {
    private static final String TAG = "RewardedAd";
    private static final int NO_FILL = 3;
    private static final int NOT_READY = 2;

    private final String adUnitId;
    private boolean loaded;

    public b_2(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Load an ad; the answer is posted on the main looper. */
    public void b(AdRequest request, d_2 callback) {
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

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Show a loaded ad: it opens, rewards, closes and is used up. */
    public void c(Activity activity, c_2 callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(NOT_READY);
            return;
        }
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new a());
        callback.onRewardedAdClosed();
    }
}

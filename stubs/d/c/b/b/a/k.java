// Stand-in for Google Mobile Ads' interstitial ad (an outside ad service, not rebuilt here): loads answer on the main looper.
package d.c.b.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.android.gms.ads.AdRequest;

public class k {
    private static final String TAG = "InterstitialAd";
    private static final int NO_FILL = 3;

    private String adUnitId;
    private c_2 listener;
    private boolean loaded;

    public k(Context context) {}

    /** Set the ad unit id. */
    public void d(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Load an ad; the listener set when the answer arrives hears it. */
    public void b(AdRequest request) {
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

    /** Set the listener. */
    public void c(c_2 listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Show a loaded ad: it opens, closes and is used up. */
    public void f() {
        if (!loaded) {
            Log.d(TAG, "show called with no ad loaded");
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}

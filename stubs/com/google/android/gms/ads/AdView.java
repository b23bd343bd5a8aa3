// Stand-in for Google Mobile Ads' banner view (an outside ad service, not rebuilt here): an empty frame that logs loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdView";

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the library, no ad is requested or reported; the fill flag is only used up.
     */
    public void loadAd(AdRequest request) {
        boolean fill = AdRequest.takeFill();
        Log.d(TAG, "banner load, nonPersonalized=" + request.nonPersonalized + ", filled=" + fill);
    }

    public void destroy() {
        Log.d(TAG, "destroy");
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }
}

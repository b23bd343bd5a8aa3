// Stand-in for Google Mobile Ads' ad request (an outside ad service, not rebuilt here): loads answer no fill unless a test asked for one.
package com.google.android.gms.ads;

public class AdRequest {
    private static boolean fillNext;

    public final boolean nonPersonalized;

    /**
     * The library builds requests with AdRequest.Builder; this stub takes just the flag.
     */
    public AdRequest(boolean nonPersonalized) {
        this.nonPersonalized = nonPersonalized;
    }

    /** Test hook: the next ad load, of any kind, fills. */
    public static synchronized void fillNextLoad() {
        fillNext = true;
    }

    /** Called by a load: true (once) if fillNextLoad() was called before it. */
    public static synchronized boolean takeFill() {
        boolean fill = fillNext;
        fillNext = false;
        return fill;
    }
}

// Stand-in for Google Mobile Ads' logger (an outside ad service, not rebuilt here): writes to android.util.Log.
package d.c.b.b.e.a;

import android.util.Log;

public class f0 {
    private static final String TAG = "Ads";

    public static void Y1(String message) {
        Log.i(TAG, message);
    }

    public static void K1(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}

// Stand-in for Google Mobile Ads' adapter registry (an outside ad service, not rebuilt here): a singleton that logs.
package d.c.b.b.e.a;

import android.content.Context;
import android.util.Log;

public class db {
    public static db b;

    public void a(Context context, String appId) {
        Log.d("MobileAds", "adapter registry set up");
    }
}

// Stand-in for Google Mobile Ads' main-thread handler (an outside ad service, not rebuilt here).
package d.c.b.b.e.a;

import android.os.Handler;
import android.os.Looper;

public class bl {
    public static final Handler b = new Handler(Looper.getMainLooper());
}

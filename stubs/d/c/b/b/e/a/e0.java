// Stand-in for Google Mobile Ads' flag registry (an outside ad service, not rebuilt here): the set-up flag is on.
package d.c.b.b.e.a;

import android.content.Context;

public class e0 {
    public static final q<Boolean> G2 = new q<>(true);

    public static void a(Context context) {}
}

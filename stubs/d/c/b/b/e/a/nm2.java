// Stand-in for Google Mobile Ads' settings manager (an outside ad service, not rebuilt here): the set-up state MainActivity reads.
package d.c.b.b.e.a;

import android.content.Context;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.ArrayList;

public class nm2 {
    private static nm2 instance;

    public final Object b = new Object();
    /** Set-up running: new listeners are queued. */
    public boolean d_4;
    /** Set-up done: new listeners are answered at once. */
    public boolean e;
    public final ArrayList<OnInitializationCompleteListener> a_4 = new ArrayList<>();
    public jl2 c_4;
    public final Object g = new Object();
    public sm2 h;

    public static synchronized nm2 e() {
        if (instance == null) {
            instance = new nm2();
        }
        return instance;
    }

    /** The initialization status. */
    public InitializationStatus a() {
        return new InitializationStatus();
    }

    /** The SDK version string. */
    public String b() {
        return "stand-in";
    }

    /** Create the ads service. */
    public void d(Context context) {
        if (c_4 == null) {
            c_4 = new jl2();
        }
    }

    /** Status callback handed to the ads service; carries nothing. */
    public class a {
        public a(Object unused) {}
    }
}

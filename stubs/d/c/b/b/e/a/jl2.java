// Stand-in for Google Mobile Ads' ads service (an outside ad service, not rebuilt here): posts the set-up runnable.
package d.c.b.b.e.a;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import d.c.b.b.c.b_2;

public class jl2 {
    private static final String TAG = "MobileAds";

    public void m1(nm2.a statusCallback) {
        Log.d(TAG, "status callback registered");
    }

    public void o4(jb adapterCreator) {
        Log.d(TAG, "adapter creator set");
    }

    public void y0() {
        Log.d(TAG, "initialize");
    }

    /** Run the wrapped set-up runnable on the main looper. */
    public void p6(String appId, b_2<? extends Runnable> setup) throws RemoteException {
        new Handler(Looper.getMainLooper()).post(setup.a);
    }
}

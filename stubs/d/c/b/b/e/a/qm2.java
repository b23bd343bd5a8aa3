// Stand-in for Google Mobile Ads' set-up task (an outside ad service, not rebuilt here): finishes set-up and answers queued listeners once.
package d.c.b.b.e.a;

import android.content.Context;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.ArrayList;

public class qm2 implements Runnable {
    private final nm2 settings;

    public qm2(nm2 settings, Context context) {
        this.settings = settings;
    }

    @Override
    public void run() {
        ArrayList<OnInitializationCompleteListener> listeners;
        synchronized (settings.b) {
            if (settings.e) {
                return;
            }
            settings.e = true;
            settings.d_4 = false;
            listeners = new ArrayList<>(settings.a_4);
            settings.a_4.clear();
        }
        for (OnInitializationCompleteListener listener : listeners) {
            listener.onInitializationComplete(settings.a());
        }
    }
}

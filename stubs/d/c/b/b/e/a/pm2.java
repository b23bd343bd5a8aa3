// Stand-in for Google Mobile Ads' fallback answer (an outside ad service, not rebuilt here): gives one listener the status.
package d.c.b.b.e.a;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class pm2 implements Runnable {
    private final nm2 settings;
    private final OnInitializationCompleteListener listener;

    public pm2(nm2 settings, OnInitializationCompleteListener listener) {
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onInitializationComplete(settings.a());
    }
}

// Stand-in for the ad SDK's InterstitialAd: reaches no ad server. A load reports loaded on the
// main thread after the caller's code has run; show reports displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class j implements a_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private m listener;
    private boolean destroyed;

    public j(Context context, String placementId) {
    }

    public void a(m listener) {
        this.listener = listener;
    }

    /** Load. */
    public void a() {
        handler.post(() -> {
            if (!destroyed) listener.a(this);
        });
    }

    /** Show. */
    public void d() {
        handler.post(() -> {
            if (!destroyed) {
                listener.d(this);
                listener.e(this);
            }
        });
    }

    /** Destroy: no callbacks after it. */
    public void b() {
        destroyed = true;
    }
}

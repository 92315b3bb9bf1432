// Stand-in for the ad SDK's NativeAd: reaches no ad server. A load reports loaded on the main
// thread after the caller's code has run, with plain texts that say it is a stand-in.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class p implements a_2 {
    private r listener;

    public p(Context context, String placementId) {
    }

    public void a(r listener) {
        this.listener = listener;
    }

    /** Load. */
    public void i() {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
    }

    /** Unregister the views. */
    public void v() {
    }

    /** Register the views for clicks. */
    public void a(View adView, MediaView media, AdIconView icon, List<View> clickableViews) {
    }

    public String m() {
        return "Stand-in ad";
    }

    public String n() {
        return "No ad server is reached.";
    }

    public String p() {
        return "Stand-in";
    }

    public boolean k() {
        return true;
    }

    public String o() {
        return "Open";
    }

    public String q() {
        return "Sponsored (stand-in)";
    }
}

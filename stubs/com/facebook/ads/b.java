// Stand-in for the ad SDK's AdChoicesView, a plain View: reaches no ad server.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class b extends View {
    public b(Context context, p nativeAd, boolean expandable) {
        super(context);
    }
}

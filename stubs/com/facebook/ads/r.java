// Stand-in for the ad SDK's NativeAdListener: reaches no ad server.
// a: loaded, a(ad, error): failed, b: clicked, c: impression, d: media downloaded.
package com.facebook.ads;

public interface r {
    void a(a_2 ad);

    void a(a_2 ad, c adError);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);
}

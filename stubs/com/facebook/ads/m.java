// Stand-in for the ad SDK's InterstitialAdListener: reaches no ad server.
// a: loaded, a(ad, error): failed, b: clicked, c: impression, d: displayed, e: dismissed.
package com.facebook.ads;

public interface m {
    void a(a_2 ad);

    void a(a_2 ad, c adError);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}

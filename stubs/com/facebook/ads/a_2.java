// Stand-in for the ad SDK's Ad: reaches no ad server.
package com.facebook.ads;

public interface a_2 {
}

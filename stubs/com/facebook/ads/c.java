// Stand-in for the ad SDK's AdError: reaches no ad server.
package com.facebook.ads;

public class c {
}

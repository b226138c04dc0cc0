// Stand-in for the AdMob SDK class com.google.ads.Ad (the SDK is not served); only the members used.
package com.google.ads;

public interface Ad {
    boolean isReady();
}

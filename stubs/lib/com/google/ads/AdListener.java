// Stand-in for the AdMob SDK class com.google.ads.AdListener (the SDK is not served); only the members used.
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
}

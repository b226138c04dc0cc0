// Stand-in for the AdMob SDK class com.google.ads.AdRequest (the SDK is not served); only the members used.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NETWORK_ERROR
    }
}

/*
 * Makes TWMAdView load interstitials. loadAd stores the extras first because the posted body is
 * built from them; the request then sizes the view to the whole display.
 */
package com.ixvinix.pt.adp.view;

import android.app.Activity;

import java.util.Map;

/**
 * An ad view that loads a full-screen interstitial.
 */
public class TWMAdViewInterstitial extends TWMAdView {
    public TWMAdViewInterstitial(Activity activity) {
        super(activity);
    }

    /**
     * The extras are posted with the request parameters.
     */
    public void loadAd(String adSpaceId, String adPositionId, boolean isTestMode, Map extras) {
        this.setExtraInfo4Interstitial(extras);
        this.loadInterstitial(adSpaceId, adPositionId, isTestMode);
    }
}

/*
 * Receives the outcome of an ad view's request: success, or the reason for failure.
 */
package com.ixvinix.pt.adp.view;

import android.view.View;

/**
 * Told whether the ad view received its ad.
 */
public interface TWMAdViewListener {
    void onReceiveAd(View adView);

    void onFailedToReceiveAd(View adView, ErrorCode errorCode);
}

/*
 * Builds a vertical screen holding a banner and an interstitial and starts both requests as soon
 * as the activity is created. Each ad view reports to its bridge, and the bridge passes the
 * outcome on to a LoggingListener as an AdMob-style callback. The Ad handed to onReceiveAd is the
 * bridge itself, so ad.isReady() reads the bridge's ready flag.
 */
package com.ixvinix.pt.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.ixvinix.pt.adp.mediation.bridge.TWMAdBannerListenerBridge;
import com.ixvinix.pt.adp.mediation.bridge.TWMAdInterstitialListenerBridge;
import com.ixvinix.pt.adp.view.AdSize;
import com.ixvinix.pt.adp.view.TWMAdView;
import com.ixvinix.pt.adp.view.TWMAdViewInterstitial;

import java.util.HashMap;

/**
 * Shows a banner and an interstitial, each reporting to a logging AdListener through its bridge.
 */
public class AdExampleActivity extends Activity {
    // The views hold their listeners weakly, so the bridges are kept here.
    TWMAdBannerListenerBridge bannerBridge;
    TWMAdInterstitialListenerBridge interstitialBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        TWMAdView banner = new TWMAdView(this);
        layout.addView(banner);
        // The bridge gets both the AdMob listener it forwards to and the view it reports for. It
        // is installed with setTWMAdViewListener before activeAd, so a result posted from the page
        // finds a listener.
        bannerBridge = new TWMAdBannerListenerBridge(new LoggingListener("banner"), banner);
        banner.setTWMAdViewListener(bannerBridge);
        // The view sizes itself to the format before asking the network; on a narrow screen that
        // means full width at a 640:100 ratio.
        banner.activeAd("space", "position", true, AdSize.SIZE_640x100);

        TWMAdViewInterstitial interstitial = new TWMAdViewInterstitial(this);
        layout.addView(interstitial);
        interstitialBridge = new TWMAdInterstitialListenerBridge(new LoggingListener("interstitial"), interstitial);
        interstitial.setTWMAdViewListener(interstitialBridge);
        // The interstitial posts its request as a body with the extras map merged in; here the map
        // is empty.
        interstitial.loadAd("space", "position", true, new HashMap());
    }

    /**
     * Logs each outcome under the tag AdExample, prefixed with the given name so the two views'
     * lines can be told apart.
     */
    static class LoggingListener implements AdListener {
        private final String name;

        LoggingListener(String name) {
            this.name = name;
        }

        @Override
        public void onReceiveAd(Ad ad) {
            Log.d("AdExample", name + ": received, ready=" + ad.isReady());
        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
            Log.d("AdExample", name + ": failed, " + error);
        }
    }
}

/*
 * Passes a TWMAdView banner's results on to the AdMob AdListener held by ListenerBridge. On
 * success it marks the bridge ready and calls onReceiveAd. On failure it calls
 * onFailedToReceiveAd. Both paths first clear the view's listener, so no further callbacks from
 * that view arrive here. The view is held only through a weak reference.
 */
package com.ixvinix.pt.adp.mediation.bridge;

import android.view.View;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.ixvinix.pt.adp.view.TWMAdView;
import com.ixvinix.pt.adp.view.TWMAdViewListener;

import java.lang.ref.WeakReference;

public class TWMAdBannerListenerBridge extends ListenerBridge implements TWMAdViewListener {
	/**
	 * Weak, so the bridge does not keep the view alive. Once the view is collected, releasing its
	 * listener does nothing.
	 */
	private WeakReference<TWMAdView> twmAdViewRef;
	
	public TWMAdBannerListenerBridge(AdListener adMobListener, TWMAdView twmAdView){
		super(adMobListener);
		twmAdViewRef = new WeakReference<TWMAdView>(twmAdView);
	}
	
	@Override
	public void onReceiveAd(View view) {
		this.releaseTWMAdViewListener();
		super.setIsReady(true);
		
		AdListener adMobListener = super.getAdMobListener();
		if(adMobListener != null) adMobListener.onReceiveAd(this);
	}
	
	public void onFailedToReceiveAd(View view, com.ixvinix.pt.adp.view.ErrorCode errorCode) {
		this.releaseTWMAdViewListener();
		
		AdListener adMobListener = super.getAdMobListener();
		// Every TWM error code is passed to AdMob as NETWORK_ERROR. The errorCode argument is not
		// read.
		if(adMobListener != null) adMobListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
	}
	
	private void releaseTWMAdViewListener(){
		TWMAdView twmAdView = this.getTWMAdView();
		if(twmAdView != null) twmAdView.setTWMAdViewListener(null);
	}
	
	/**
	 * Returns null if no reference was set or if the view has been garbage-collected.
	 */
	public TWMAdView getTWMAdView(){
		if(twmAdViewRef == null) return null;
		TWMAdView twmAdView = twmAdViewRef.get();
		if(twmAdView == null) return null;
		return twmAdView;
	}
}

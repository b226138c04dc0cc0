/*
 * Passes a TWMAdViewInterstitial's results on to the AdMob AdListener held by ListenerBridge. A
 * received ad marks the bridge ready and calls onReceiveAd. A failure calls onFailedToReceiveAd.
 * Both paths first clear the interstitial's listener, so each load reports at most once through
 * this bridge. The interstitial is held weakly and can be replaced with setTWMAdView.
 */
package com.ixvinix.pt.adp.mediation.bridge;

import android.view.View;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.ixvinix.pt.adp.view.TWMAdViewInterstitial;
import com.ixvinix.pt.adp.view.TWMAdViewListener;

import java.lang.ref.WeakReference;

public class TWMAdInterstitialListenerBridge extends ListenerBridge implements TWMAdViewListener {
	private WeakReference<TWMAdViewInterstitial> twmAdViewInterstitialRef;

	public TWMAdInterstitialListenerBridge(AdListener adMobListener, TWMAdViewInterstitial twmAdView){
		super(adMobListener);
		this.setTWMAdView(twmAdView);
	}
	
	/**
	 * Replaces the weak reference, so the bridge can be bound to a new interstitial. Passing null
	 * leaves a reference whose get() returns null, and releasing then does nothing.
	 */
	public void setTWMAdView(TWMAdViewInterstitial twmAdView){
		twmAdViewInterstitialRef = new WeakReference<TWMAdViewInterstitial>(twmAdView);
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
		// Every TWM error code is reported as NETWORK_ERROR; errorCode is ignored.
		if(adMobListener != null) adMobListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
	}
	
	private void releaseTWMAdViewListener(){
		TWMAdViewInterstitial twmAdViewInterstitial = this.getTWMAdViewInterstitial();
		if(twmAdViewInterstitial != null){
			twmAdViewInterstitial.setTWMAdViewListener(null);
		}
	}
	
	/**
	 * Returns null when unset or when the interstitial has been garbage-collected.
	 */
	public TWMAdViewInterstitial getTWMAdViewInterstitial(){
		if(twmAdViewInterstitialRef == null) return null;
		TWMAdViewInterstitial twmAdViewInterstitial = twmAdViewInterstitialRef.get();
		if(twmAdViewInterstitial == null) return null;
		return twmAdViewInterstitial;
	}
}

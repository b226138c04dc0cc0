/*
 * Holds the AdMob listener that a bridge forwards to, and the ready flag that the same object
 * exposes as the Ad it hands over. Subclasses read the listener through getAdMobListener and flip
 * the flag with setIsReady; isReady stays false until they do.
 */
package com.ixvinix.pt.adp.mediation.bridge;

import com.google.ads.Ad;
import com.google.ads.AdListener;

/**
 * Base of the bridges: the Ad handed to the AdMob listener, ready once an ad was received.
 */
public class ListenerBridge implements Ad {
	private final AdListener adMobListener;
	private boolean isReady = false;

	public ListenerBridge(AdListener adMobListener){
		this.adMobListener = adMobListener;
	}

	protected AdListener getAdMobListener(){
		return adMobListener;
	}

	protected void setIsReady(boolean isReady){
		this.isReady = isReady;
	}

	@Override
	public boolean isReady() {
		return isReady;
	}
}

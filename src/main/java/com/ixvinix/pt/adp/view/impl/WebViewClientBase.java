/*
 * Relays WebView page events. A page start goes to the JSWebView so it can record whether the ad
 * origin is shown. A finish triggers onReceiveAd, and a load error is reported as NETWORK_ERROR,
 * both to the listener set by setListener. The listener is held weakly, and finishes and errors
 * are dropped while it is missing.
 */
package com.ixvinix.pt.adp.view.impl;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvinix.pt.adp.view.ErrorCode;
import com.ixvinix.pt.adp.view.TWMAdViewListener;
import com.ixvinix.pt.util.Log;

import java.lang.ref.WeakReference;

public class WebViewClientBase extends WebViewClient {
  private WeakReference<TWMAdViewListener> listenerRef = null;

  /**
   * The cast means this client must be installed only on a JSWebView.
   */
  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    ((JSWebView) view).onPageStarted(url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
	Log.d("WebViewClientBase", "onPageFinished invoked(" + url +")!!");
    if (listenerRef == null)
      return;

    TWMAdViewListener listener = listenerRef.get();
    if (listener == null)
      return;

    // The view is redrawn before the listener hears that the ad was received.
    view.invalidate();
    listener.onReceiveAd(view);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	Log.d("WebViewClientBase", "onReceivedError invoked!!");
    if (listenerRef == null)
      return;

    TWMAdViewListener listener = listenerRef.get();
    if (listener == null)
      return;

    listener.onFailedToReceiveAd(view, ErrorCode.NETWORK_ERROR);
  }

  public void setListener(TWMAdViewListener listener) {
    listenerRef = new WeakReference<TWMAdViewListener>(listener);
  }
}

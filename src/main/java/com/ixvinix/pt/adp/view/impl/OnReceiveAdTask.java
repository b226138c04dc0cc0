/*
 * Runnable that reports a received ad to the web view's listener when it runs. The listener is
 * looked up only at that moment; a missing reference, or one that is empty, is logged and the
 * event is dropped.
 */
package com.ixvinix.pt.adp.view.impl;

import android.view.View;

import com.ixvinix.pt.adp.view.TWMAdViewListener;
import com.ixvinix.pt.util.Log;

final class OnReceiveAdTask
  implements Runnable
{
  final JSWebView webView;
  final View adView;

  OnReceiveAdTask(JSWebView webView, View adView)
  {
    this.webView = webView;
    this.adView = adView;
  }

  @Override
  public final void run()
  {
    if (webView.listenerRef == null) {
      Log.d(JSWebViewExecutor.TAG, "TWMAdViewListener is null");
      return;
    }

    TWMAdViewListener listener = webView.listenerRef.get();
    if (listener == null) {
      Log.d(JSWebViewExecutor.TAG, "TWMAdViewListener is null");
      return;
    }

    listener.onReceiveAd(adView);
  }
}

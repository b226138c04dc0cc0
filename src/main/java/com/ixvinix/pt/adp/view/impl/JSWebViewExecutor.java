/*
 * Exposed to page JavaScript as the "android" object. Each bridge method first checks that the
 * view shows a page from the ad server's origin. It then either returns location text or posts a
 * task to the handler, so the work runs on the thread that created the executor. The context,
 * listener and view are all held weakly, and the tasks read contextRef and listenerRef directly.
 */
package com.ixvinix.pt.adp.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.ixvinix.pt.util.Log;

import java.lang.ref.WeakReference;

@SuppressLint("SetJavaScriptEnabled")
public class JSWebViewExecutor
{
	static final String TAG = JSWebViewExecutor.class.getSimpleName();
	WeakReference<Context> contextRef = null;
	WeakReference<JSExecutingListener> listenerRef = null;
	private WeakReference<JSWebView> viewRef = null;
	
	/**
	 * Created in the view's constructor, so the Handler is bound to that thread's looper; bridge
	 * calls that arrive on WebView's JavaScript thread are moved there.
	 */
	private final Handler handler = new Handler();

	public JSWebViewExecutor(Context ctx, JSExecutingListener listener, JSWebView view)
	{
		contextRef = new WeakReference<Context>(ctx);
		listenerRef = new WeakReference<JSExecutingListener>(listener);
		viewRef = new WeakReference<JSWebView>(view);
	}

	// The bridge answers the ad page alone, not a page that the view was led on to.
	private boolean fromAdPage() {
		JSWebView view = viewRef == null ? null : viewRef.get();
		return view != null && view.isAdPageShown();
	}

	@JavascriptInterface
	public void displayByType(final String url, final String type)
	{
		if (!fromAdPage())
			return;
		handler.post(new DisplayByTypeTask(this, url, type));
	}

	@JavascriptInterface
	public String getLocation() {
		Log.d(TAG, "getLocation() invoked");
		
		String locationStr = "";
		
		if (viewRef == null) {
			return locationStr;
		}
			
		JSWebView view = viewRef.get();
		if (view == null || !view.isAdPageShown()) {
			return locationStr;
		}
		
		// The location is refreshed before it is read. The result is "" when no fix has been
		// obtained or the page is not the ad page.
		view.updateLocation();
		return view.getCurrentLocationStr();
	}

	@JavascriptInterface
	public void onloadFinish() {
		Log.d(TAG, "onloadFinish() invoked");
		if (!fromAdPage())
			return;
		handler.post(new OnloadFinishTask(this));
	}
}

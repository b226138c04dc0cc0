/*
 * A transparent WebView that loads an ad page and sizes itself once the page reports it is loaded.
 * Banners load with the parameters as a GET query string; interstitials post them as a form body.
 * Parameters are kept in a sorted map filled by initView and the loadUrl methods, and getWebParam
 * turns that map into the query. A JSWebViewExecutor is installed as the "android" JavaScript
 * object with this view as its listener, and a WebViewClientBase reports page start, finish and
 * error back here. The page's onloadFinish call returns through onPageFinished, which picks the
 * banner or full-screen size and posts OnReceiveAdTask.
 */
package com.ixvinix.pt.adp.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.ixvinix.pt.adp.view.ErrorCode;
import com.ixvinix.pt.adp.view.TWMAdViewListener;
import com.ixvinix.pt.util.Log;
import com.ixvinix.pt.util.Utility;
import com.ixvinix.pt.util.location.LocationHelper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@SuppressLint("SetJavaScriptEnabled")
public class JSWebView extends WebView implements TWMAdViewListener, JSExecutingListener
{
	/**
	 * When true, updateLocation ignores a new fix that lies zero meters from the cached one.
	 */
	private boolean autoFilterLocation = true;
	private boolean interstitial = false;
	/**
	 * Set once in initView and never updated afterwards. Used for the interstitial layout and
	 * appended to every query.
	 */
	private int screenWidth = -1, screenHeight = -1;
	private boolean inReceive=false;

	private String baseUrl = "";
	/**
	 * Parsed from adFormat by the five-argument loadUrl; stays -1 when only the four-argument form
	 * is used.
	 */
	private int adWidth = -1, adHeight = -1;

	private final Handler handler = new Handler();
	private WeakReference<Context> contextRef = null;

	WeakReference<TWMAdViewListener> listenerRef = null;

	/**
	 * A TreeMap keeps the keys sorted, so query parameters always come out in alphabetical key
	 * order. A later put with the same key replaces the earlier value, and the map is never
	 * cleared between loads.
	 */
	private Map<String, String> webParams = new TreeMap<String, String>();
	/**
	 * Holds the Base64 form of "longitude|latitude|accuracy" with line breaks removed; null until
	 * a fix is known.
	 */
	private String locationParam = null;
	private boolean focused = false;

	private LocationHelper locationHelper = null;
	private Location lastLocation = null;
	/**
	 * Volatile because it is written from the WebViewClient callback and read by bridge methods,
	 * which WebView calls on a separate thread.
	 */
	private volatile boolean adPageShown = false;
	
    public JSWebView(Context context) {
        super(context);
        contextRef = new WeakReference<Context>(context);
        initView();
    }

    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<Context>(context);
    	initView();
    }

    public JSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contextRef = new WeakReference<Context>(context);
    	initView();
    }

    private void initView() {
    	focused = true;
    	
    	setVerticalScrollBarEnabled(false);
    	setHorizontalScrollBarEnabled(false);
    	setBackgroundColor(Color.TRANSPARENT);
    	
    	WebSettings settings = this.getSettings();
    	settings.setJavaScriptEnabled(true);        
    	settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

    	// This view is passed both as the listener and as the view to check, so the page's
    	// onloadFinish call comes back to onPageFinished here.
    	JSWebViewExecutor jsWVE = new JSWebViewExecutor(contextRef.get(), this, this);
    	addJavascriptInterface(jsWVE, "android");
    		
    	WebViewClientBase tvc = new WebViewClientBase();
    	this.setWebViewClient(tvc);
    	tvc.setListener(this);

    	locationHelper = new LocationHelper(contextRef.get());

    	// Only the network and passive providers are registered, at priorities 1 and 2.
    	locationHelper.resetProvidersPriority();
    	locationHelper.addPriority(LocationManager.NETWORK_PROVIDER, 1);
    	locationHelper.addPriority(LocationManager.PASSIVE_PROVIDER, 2);

        // This runs before cLoc is written below, so the first query already carries any last
        // known fix.
        updateLocation();        
    	Context ctx = contextRef.get();
    	if (ctx != null) {
            updateWebParam("sdkVersion", "1.5.6");
    		updateWebParam("deviceModel", getUserAgentString());
    		updateWebParam("mobileNetworkId", Utility.getMobileNetworkId(ctx));
    		updateWebParam("cLoc", getCurrentLocationStr());
    		updateWebParam("language", Utility.getLanguage());
    		updateWebParam("appName", ctx.getPackageName());
    		updateWebParam("networkType", Utility.getNetworkType(ctx));
    		updateWebParam("macAddress", Utility.getMacAddr(ctx));
    	}
    	
        Display display = ((WindowManager)contextRef.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    private void applyScreenLayout()
    {
		Log.d("JSWebView", "setLayout(richMedia): width: " + screenWidth + ", height: " + screenHeight);
		this.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
    }

    /**
     * Synchronized with updateWebParam so that a put cannot interleave with the iteration. For
     * example, language=en, testFlag=1 and a 720x1280 screen give
     * "?language=en&testFlag=1&screenWidth=720&screenHeight=1280". A null value writes "key=" with
     * nothing after it, and an empty map returns "" with no screen size.
     */
    private synchronized String getWebParam() {
    	StringBuilder sb = new StringBuilder();
    	Set<String> keys = webParams.keySet();
    	for (Iterator<String> it=keys.iterator(); it.hasNext();) {
    		String key = it.next();
    		if (sb.length() <= 0)
    			sb.append("?");
    		else
    			sb.append("&");
    		sb.append(key);
    		sb.append("=");
    		String value = webParams.get(key);
    		if (value != null)
    			sb.append(Uri.encode(value));
    	}
    	if (webParams.size() > 0) {
    		sb.append("&screenWidth=" + screenWidth);
    		sb.append("&screenHeight=" + screenHeight);
    	}
    	return sb.toString();
    }

    private void setCurrentLocation(Location loc)
    {
    	if (loc != null) {
    		// For example, longitude 121.5, latitude 25.0 and accuracy 20.0 give "121.5|25.0|20.0"
    		// before encoding.
    		locationParam = loc.getLongitude() + "|" + loc.getLatitude() + "|" + loc.getAccuracy();
    		try {
				locationParam = Base64.encodeToString(locationParam.getBytes("UTF-8"), Base64.DEFAULT);
				// Base64.DEFAULT wraps its output with line breaks, so they are removed to keep
				// the value on one line in the query.
				locationParam=locationParam.replaceAll("\n", "");
			} catch (UnsupportedEncodingException e) {
				Log.d("JSWebView", e.getMessage(), e);
			}
    	}
    }

	protected synchronized String getCurrentLocationStr() {
		return locationParam == null ? "" : locationParam;
	}

	// Called as a page starts: the bridge serves only pages of the ad server that baseUrl names.
	void onPageStarted(String url) {
		adPageShown = origin(url).equals(origin(baseUrl));
	}

	boolean isAdPageShown() {
		return adPageShown;
	}

	private static String origin(String url) {
		Uri uri = Uri.parse(url);
		return uri.getScheme() + "://" + uri.getAuthority();
	}

	public String getUserAgentString()
	{
		return this.getSettings().getUserAgentString();
	}
	
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	public void loadUrl(String tmpBaseUrl, String slotSubId, String venderId, String testFlag)
	{
		// cLoc is refreshed from the latest fix before every load. baseUrl is stored before
		// loading so that onPageStarted compares the new page against the new origin.
		updateWebParam("cLoc", getCurrentLocationStr());
		updateWebParam("slotSubId", slotSubId);
		updateWebParam("venderId", venderId);
		updateWebParam("testFlag", testFlag);
		baseUrl = tmpBaseUrl;
		Log.d("JSWebView", "load: " + baseUrl + getWebParam());
		loadUrl(baseUrl + getWebParam());
	}

	/**
	 * @param adFormat format: WxH, such as: 640x100
	 */
	public void loadUrl(String baseUrl, String slotSubId, String venderId, String testFlag, String adFormat)
	{
		// adFormat must be "WxH" with integer parts. For example, "640x100" sets adWidth 640 and
		// adHeight 100, and the string is also sent as the adFormat parameter.
		updateWebParam("adFormat", adFormat);
        String[] sa=adFormat.split("x");
        String w=sa[0], h=sa[1];
        adWidth=Integer.parseInt(w);
	    adHeight=Integer.parseInt(h);
		loadUrl(baseUrl, slotSubId, venderId, testFlag);
	}

	public void loadUrlInterstitial(String baseUrl, String slotSubId, String venderId, String testFlag, Map extras)
	{
		updateWebParam("cLoc", getCurrentLocationStr());
		updateWebParam("slotSubId", slotSubId);
		updateWebParam("venderId", venderId);
		updateWebParam("testFlag", testFlag);

		Log.d("JSWebView", "extra is null ? "+(extras==null));
		// Extras are put after the standard keys, so an extra with the same key overwrites them.
		// The keys and values must be Strings because of the casts.
		if (extras != null) {
			Log.d("JSWebView", "size of extra : "+extras.size());

			Set keys = extras.keySet();
			for (Iterator it=keys.iterator(); it.hasNext();) {
				String key = (String)it.next();
				updateWebParam(key, (String)extras.get(key));
			}
		}

		// Set before postUrl so that onPageStarted checks the posted page against this origin.
		this.baseUrl = baseUrl;
		Log.d("JSWebView", "loadUrl: " + baseUrl);
		Log.d("JSWebView", "getWebParam: " + getWebParam());
		Log.d("JSWebView", "load: " + this.baseUrl + getWebParam());

		// The map always holds at least the four keys put above, so the query starts with '?'.
		// Wide viewport and overview mode let the page scale to fit the view.
		try {
			getSettings().setUseWideViewPort(true);
			getSettings().setLoadWithOverviewMode(true);
			// the form body is the query without its leading '?'
			postUrl(baseUrl, getWebParam().substring(1).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("JSWebView", e.getMessage(), e);
		}
	}

    // implements JSExecutingListener
	@Override
	public void onPageFinished() {
    	// An interstitial takes the full screen size. A banner uses its adFormat size, except that
    	// 640x100 is stretched to the display width at the same ratio: a 1080-pixel-wide display
    	// gives height 108000/640 = 168 after integer division.
    	if (interstitial) {
    		applyScreenLayout();
    	} else {
			int width=adWidth, height=adHeight;
			if (width == 640 && height == 100) {
				Display display = ((WindowManager)contextRef.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				width = display.getWidth();
				height = (width * 100) / 640;
			}

			Log.d("JSWebView", "setLayout(richMedia): width: " + width + ", height: " + height);
			this.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    	}

		inReceive = true;
		Log.d("JSWebView", "popTWMAdViewListenerOnReceive invoked--Sending onReceive() event");
		handler.post(new OnReceiveAdTask(this, this));
		inReceive = false;
	}

	// implements TWMAdViewListener
	@Override
	public void onReceiveAd(View adView) {
		// Only logs, choosing the message by inReceive; the ad view is not passed on from here.
		if (!inReceive) {
			Log.d("JSWebView", "onReceiveAd (internel)");
		} else {
			Log.d("JSWebView", "onReceiveAd (internel+external)");
		}
	}

	@Override
	public void onFailedToReceiveAd(View adView, ErrorCode errorCode) {
		// Forwards the error to the listener given to setTWMAdViewListener, with this view as the
		// source. The error is dropped when no listener was set or the listener has been
		// collected.
		Log.d("JSWebView", "onFailedToReceiveAd invoked!!");
		if (listenerRef == null) {
            Log.d("JSWebView", "onFailedToReceiveAd invoked(1)");
			return;
        }
		TWMAdViewListener listener = listenerRef.get();
		if (listener == null) {
            Log.d("JSWebView", "onFailedToReceiveAd invoked(2)");
			return;
        }
        Log.d("JSWebView", "onFailedToReceiveAd invoked(3)");
		listener.onFailedToReceiveAd(this, errorCode);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	    // JavaScript is enabled only while the window has focus, and the focused flag follows the
	    // same state.
	    if (hasWindowFocus) {
	    	this.getSettings().setJavaScriptEnabled(true);
	    	focused = true;
        	Log.d("JSWebView", "onWindowFocusChanged(TRUE) invoked");
		} else {
	    	this.getSettings().setJavaScriptEnabled(false);
	    	focused = false;
        	Log.d("JSWebView", "onWindowFocusChanged(FALSE) invoked");
        }

	    super.onWindowFocusChanged(hasWindowFocus);
	}

	/**
	 * When the flag is true, the full-screen layout is applied at once, and onPageFinished uses
	 * the screen size instead of adFormat.
	 */
	public void setIsInterstitial(boolean flag) {
		interstitial = flag;
    	if (interstitial) {
    		applyScreenLayout();
    	}
	}

	/**
	 * The listener is held weakly, so the caller must keep its own strong reference for callbacks
	 * to arrive.
	 */
	public void setTWMAdViewListener(TWMAdViewListener listener) {
		listenerRef = new WeakReference<TWMAdViewListener>(listener);
	}

	/**
	 * A missing permission (SecurityException) or any other failure leaves the previous fix in
	 * place. The first fix only sets locationParam, and callers write it as cLoc. A later fix also
	 * updates cLoc here, unless filtering is on and the fix has not moved.
	 */
	protected synchronized void updateLocation() {
		if (locationHelper == null)
			return;
		
		Location loc = null;
		try {
			loc = locationHelper.getLastKnownLocationByTime();
		} catch (SecurityException ex) {
			return;
		} catch (Exception ex) {
			Log.e("JSWebView", ex.getMessage(), ex);
			return;
		}

		if (loc == null) {
			Log.d("JSWebView", "No last known location!!");
			return;
		}

		if (lastLocation == null) {
			lastLocation = loc;
            setCurrentLocation(lastLocation);
		} else {
			if (autoFilterLocation) {
				float distance = lastLocation.distanceTo(loc);
				Log.d("JSWebView", "Distance between cached and current location in meter is " + distance);
				if (distance <= 0.00000F) {
					return;
				}
			}

			lastLocation = loc;
            setCurrentLocation(lastLocation);
			updateWebParam("cLoc", getCurrentLocationStr());
		}
	}
	
	protected synchronized void updateWebParam(String key, String value) {
		webParams.put(key, value);
	}
}

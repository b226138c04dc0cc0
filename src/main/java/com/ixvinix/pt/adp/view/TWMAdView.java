/*
 * A RelativeLayout that shows ads in a single JSWebView child, in either banner or interstitial
 * mode. A load starts through one of the activeAd overloads or loadInterstitial. These set the
 * isInterstitial mode, validate a banner size string, size the layout from that string or from the
 * display, check the network, and then ask the web view to load adUrl. Results go back through the
 * TWMAdViewListener, which is stored on the web view. The hosting Activity is held weakly, so
 * loads stop silently once it is gone.
 */
package com.ixvinix.pt.adp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixvinix.pt.adp.view.impl.JSWebView;
import com.ixvinix.pt.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class TWMAdView extends RelativeLayout{
    private JSWebView webView = null;
    /**
     * Kept between calls. The boolean overloads and loadInterstitial set it, but the four-argument
     * activeAd keeps whatever mode the previous call left.
     */
    private boolean isInterstitial = false;
    private WeakReference<Activity> contextRef = null;
    /**
     * Starting banner size only. setLayoutWidthAndHeight overwrites adWidth and adHeight on each
     * load.
     */
    private int adWidth  = 640;
    private int adHeight = 100;
    private String adUrl = "https://agent.tamedia.com.tw/rmadp/g/jsp/android-v5.jsp";
    /**
     * Set through setExtraInfo4Interstitial. It is sent only with interstitial loads.
     */
    private Map extraInfo =  null;

    public TWMAdView(Activity activity){
        super(activity);
        this.initWebView(activity);
    }

    public TWMAdView(Context context, AttributeSet attrs){
        super(context, attrs);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.initWebView((Activity)context);
    }

    /**
     * Takes height before width. It reuses the existing LayoutParams if there are any, otherwise
     * it creates new ones, and it always calls setLayoutParams so the new size applies.
     */
    private void applyLayoutSize(int height,int width){
        ViewGroup.LayoutParams viewParams;

        if (this.getLayoutParams() != null) {
      	  Log.d("TWMAdView","getLayoutParams().getClass(): "+this.getLayoutParams().getClass());
        }
        viewParams = this.getLayoutParams();

        if (viewParams == null){
      	  viewParams = new ViewGroup.LayoutParams(width, height);
      	  this.setLayoutParams(viewParams);
        }else{
      	  viewParams.height = height;
      	  viewParams.width = width;
      	  this.setLayoutParams(viewParams);
        }
    }

    private void initWebView(Activity activity) {
    	this.contextRef = new WeakReference<Activity>(activity);
        // get() cannot return null here, because the activity parameter still holds a strong
        // reference.
        webView = new JSWebView(this.contextRef.get());
        this.addView(webView);
    }

    private void setLayoutWidthAndHeight(String format){
        Display display;
        int width;
        int height;
        Log.d("TWMAdView", "format = " + format);
        if (this.contextRef != null){
            Context context = this.contextRef.get();
            if (context != null) {
                display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Log.d("TWMAdView", "screen: " + "width: "+display.getWidth()+", height: "+display.getHeight());

                // An interstitial fills the whole default display, whatever format was passed.
                if (this.isInterstitial) {
                    width = display.getWidth();
                    height = display.getHeight();
                    this.adWidth = width;
                    this.adHeight = height;
                    Log.d("TWMAdView", "setLayout(interstitial): " + "width: "+this.adWidth+", height: "+this.adHeight);
                    applyLayoutSize(this.adHeight,this.adWidth);
                } else {
                    // A null or unrecognised format falls to 0 and is treated as 640x100. For
                    // example, "320x50" passes validation in activeAd but is laid out as 640x100,
                    // while the string itself still goes to loadUrl.
                    int variation = 0;
                    if ("640x100".equals(format)) {
                        variation = 0;
                    } else if ("320x320".equals(format)) {
                        variation = 1;
                    } else if ("300x250".equals(format)) {
                        variation = 2;
                    } else if ("1024x90".equals(format)) {
                        variation = 3;
                    } else if ("728x90".equals(format)) {
                        variation = 4;
                    } else if ("468x60".equals(format)) {
                        variation = 5;
                    } else if ("110x700".equals(format)) {
                        variation = 6;
                    } else if ("640x640".equals(format)) {
                        variation = 7;
                    }
                    switch (variation) {
						case 0:{// 640x100	
			            	width = display.getWidth();
			            	// On narrow screens the banner spans the parent, and its height keeps
			            	// the 640:100 ratio. For example, width 480 gives 480*100/640 = 75.
			            	// Displays wider than 720 skip the break and fall into default.
			            	if(width > 720) {
			            		// wide screens fall through to the fixed size
			            		Log.d("TWMAdView", "fixed 640x100 size");
			            	}else {
			            		Log.d("TWMAdView", "adjust 640x100 size");
			            		this.adWidth = ViewGroup.LayoutParams.MATCH_PARENT;
			                    this.adHeight = width*100/640;
			                    break;
			            	}
			            }default:  {// 640x100
			            	this.adWidth = 640;
	                    	this.adHeight = 100;
						}; break;
						case 1:{// 320x320
							this.adWidth = 320;
		                    this.adHeight = 320;
						}; break;
						case 2:{// 300x250
							this.adWidth = 300;
			                this.adHeight = 250;
						}; break;
						case 3:{// 1024x90
							this.adWidth = 1024;
			                this.adHeight = 90;
						}; break;
						case 4:{// 728x90
							this.adWidth = 728;
			                this.adHeight = 90;
						}; break;
						case 5:{// 468x60
							this.adWidth = 468;
			                this.adHeight = 60;
						}; break;
						case 6:{// 110x700
							this.adWidth = 110;
			                this.adHeight = 700;
						}; break;
						case 7:{
							this.adWidth = 640;// 640x640
			                this.adHeight = 640;
						}; break;
                    }
                    width = this.adWidth;
                    height = this.adHeight;

                    Log.d("TWMAdView", "setLayout: " + "width: "+width+", height: "+height);
                    applyLayoutSize(height,width);
                }
            }
        }
    }

    /**
     * Package-private entry point for interstitials. It forces interstitial mode and converts the
     * test flag to mode "1" or "0".
     */
    final void loadInterstitial(String adSpaceId, String adPositionId, boolean isTestMode){
        this.isInterstitial = true;
        this.activeAd(adSpaceId, adPositionId, (isTestMode?"1":"0"), null);
    }

    public void activeAd(String adSpaceId, String adPositionId, String mode, String size) {
        // Once the Activity has been collected, nothing is sized or loaded and no listener is
        // called.
        if(this.contextRef == null) return;
        Context context = this.contextRef.get();
        if(context == null) return;

        // Only banner sizes are checked. They must be two integers around one "x", such as
        // "300x250". Anything else logs an error and returns before any layout or network work. A
        // null size skips the check.
        if (!isInterstitial && size != null) {
		    if (size.indexOf("x") < 0) {
		    	Log.e("TWMAdView", "Please input the valid format of the banner.");
		    	return;
		    } else {
		        String[] formatArray = size.split("x");
		        if (formatArray.length != 2) {
		            Log.e("TWMAdView", "Please input the valid format of the banner.");
		            return;
		        } else {
		            try {
		                Integer.parseInt(formatArray[0]);
		                Integer.parseInt(formatArray[1]);
		            } catch (NumberFormatException e) {
		                Log.e("TWMAdView", "Please input the valid format of the banner.");
		                return;
		            }
		        }
		    }
        }

        this.setBackgroundColor(Color.TRANSPARENT);
        // Sizing happens before the network check, so the view is sized even when the load then
        // fails.
        this.setLayoutWidthAndHeight(size);
        ConnectivityManager cm = (ConnectivityManager)this.contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connected network, the failure goes through the web view's failure callback,
        // which reaches the registered listener, and no URL is loaded.
        if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
            Log.d("TWMAdView","There is no available network connection.");
            this.webView.onFailedToReceiveAd(this.webView,ErrorCode.NETWORK_ERROR);
            return;
        }
        // The web view learns the mode before loading, and the mode picks between the two load
        // calls below.
        this.webView.setIsInterstitial(this.isInterstitial);
        if (this.isInterstitial){
            this.webView.loadUrlInterstitial(this.adUrl, adSpaceId, adPositionId,mode,this.extraInfo);
        }else{
            this.webView.loadUrl(this.adUrl, adSpaceId, adPositionId,mode,size);
        }
    }

    /**
     * Despite having no size, this overload always loads an interstitial.
     */
    public void activeAd(String adSpaceId, String adPositionId, boolean isTestMode){
        this.isInterstitial = true;
        this.activeAd(adSpaceId, adPositionId, (isTestMode?"1":"0"), null);
    }

    /**
     * Banner load. format must be non-null, because its toString() becomes the size string that is
     * validated and sent.
     */
    public void activeAd(String adSpaceId, String adPositionId, boolean isTestMode, AdSize format){
        this.isInterstitial = false;
        if(isTestMode){
            this.activeAd(adSpaceId, adPositionId, "1", format.toString());
        }else{
            this.activeAd(adSpaceId, adPositionId, "0", format.toString());
        }
    }

    String getUserAgentString(){
        return this.webView.getUserAgentString();
    }

    /**
     * Must be set before an interstitial load to take effect. Banner loads never read it.
     */
    void setExtraInfo4Interstitial(Map extras){
        this.extraInfo = extras;
    }

    /**
     * The listener lives on the web view. The bridges pass null here to stop callbacks after the
     * first result.
     */
    public void setTWMAdViewListener(TWMAdViewListener twmAdViewListener){
        this.webView.setTWMAdViewListener(twmAdViewListener);
    }
}

/*
 * Gives an ad's click target its own screen, a WebView that loads the URL carried by the starting
 * intent. The ad view starts it for clicks of display type "0".
 */
package com.ixvinix.pt.adp.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the URL given in the "_Url" extra.
 */
public class TWMAdActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("_Url");
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
    }
}

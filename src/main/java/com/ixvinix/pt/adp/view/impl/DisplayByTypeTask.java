/*
 * Runs on the main thread after the page's JavaScript asks to show a link, and opens the link in
 * one of three ways. A tel: link goes to the dialer. Type 0 opens TWMAdActivity with the link in
 * the "_Url" extra. Type 1 hands the link to any app that handles ACTION_VIEW. The context is read
 * through the executor's weak reference, and the task does nothing once that context has been
 * collected.
 */
package com.ixvinix.pt.adp.view.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixvinix.pt.adp.view.TWMAdActivity;
import com.ixvinix.pt.util.Log;

final class DisplayByTypeTask
  implements Runnable
{
  private final String displayType;
  private final String url;
  final JSWebViewExecutor executor;

  DisplayByTypeTask(JSWebViewExecutor executor, String url, String type)
  {
    this.executor = executor;
    this.url = url;
    displayType = type;
  }

  @Override
  public final void run()
  {
    Log.d(JSWebViewExecutor.TAG, "displayByType(" + url + ", " + displayType +") has been triggered.");
    if (executor.contextRef == null)
      return;

    Context ctx = executor.contextRef.get();
    if (ctx == null)
      return;

    // The type must parse as an int even for tel: links, because parsing comes before the scheme
    // check; only "0" and "1" lead to an action.
    int type = Integer.parseInt(displayType);
    if (url.startsWith("tel:")) {
      Log.d(JSWebViewExecutor.TAG, "displayByType invoked with url(" + url + ")");
      Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
      // The context may not be an Activity, and starting an activity from a non-Activity context
      // needs FLAG_ACTIVITY_NEW_TASK, so every branch sets it.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ctx.startActivity(intent);
    } else {
      Intent intent = new Intent();
      switch (type) {
	    case 0:
	      Log.d(JSWebViewExecutor.TAG,"displayByType(" + url + ", DISPLAY_WEBVIEW) has been invoked.");
	      intent.putExtra("_Url", url);
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      intent.setClass(ctx, TWMAdActivity.class);
	      ctx.startActivity(intent);
	      break;
	    case 1:
	      Log.d(JSWebViewExecutor.TAG, "displayByType(" + url + ", DISPLAY_BROWSER) has been invoked.");
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      intent.setAction(Intent.ACTION_VIEW);
	      intent.setData(Uri.parse(url));
	      ctx.startActivity(intent);
	      break;
	    default:
	      Log.d(JSWebViewExecutor.TAG, "displayByType(" + url + ", UNKNOWN) can not be invoked.");
  	  }

	}
  }
}

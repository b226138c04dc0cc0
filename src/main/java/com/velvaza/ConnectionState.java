/*
 * Answers whether the device has a usable network. The state is read fresh on every call.
 */
package com.velvaza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionState {
	private Context context;
	
	public ConnectionState(Context context) {
		this.context = context;
	}
	
	public boolean getConnectState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives false, and so does one that exists but is not connected.
		return info != null && info.isConnected();
	}
}

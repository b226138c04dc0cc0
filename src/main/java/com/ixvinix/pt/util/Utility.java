/*
 * Reads device facts from Android system services. Each lookup walks a chain of values that may be
 * null and turns a null at any step into "", so callers never get null. Telephony and connectivity
 * come from the given context, and Wi-Fi from its application context.
 */
package com.ixvinix.pt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device facts sent with the ad request; each is "" where the device has none.
 */
public final class Utility {
    /** The operator's MCC+MNC. */
    public static String getMobileNetworkId(Context ctx) {
        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and an absent operator both end as "".
        String id = tm == null ? null : tm.getNetworkOperator();
        return id == null ? "" : id;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The active network's type name, e.g. WIFI or MOBILE. */
    public static String getNetworkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // With no active network, as when the device is offline, the result is "".
        String type = info == null ? null : info.getTypeName();
        return type == null ? "" : type;
    }

    public static String getMacAddr(Context ctx) {
        // The WifiManager is taken from the application context rather than the given one.
        WifiManager wm = (WifiManager)ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }
}

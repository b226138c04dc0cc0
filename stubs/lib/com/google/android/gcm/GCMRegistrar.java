// Stand-in for GCM's client library and Google's push service (not to be had here): register hands the
// app's GCMIntentService a registration intent with a new id, which the service then stores.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	/** This stand-in's device always has the push service. */
	public static void checkDevice(Context context) {
	}

	/** The app must declare its C2D_MESSAGE permission. */
	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getPermissionInfo(context.getPackageName() + ".permission.C2D_MESSAGE", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + e.getMessage());
		}
	}

	public static String getRegistrationId(Context context) {
		// The stored id is returned as it is. The real library returns "" when the app's version
		// code differs from the one stored with the id.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
	}

	/**
	 * senderIds are ignored here. The real library puts them into the request it sends to the push
	 * service.
	 */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(intent);
	}
}

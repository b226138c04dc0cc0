/*
 * Eagerly created singleton with two helpers. pushService posts a registration id to a route on a
 * fixed server from a background thread, then records success in preferences on the main thread.
 * s2UTF8 prepares text for DataOutputStream.writeBytes so that non-ASCII characters survive.
 */
package com.velvaza;

import android.content.Context;
import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shared helpers: the push token sent to the app server, and UTF-8 strings for DataOutputStream.
 */
public class GeneralFunction {
	private static final String SERVER = "http://upload.example";
	private static GeneralFunction instance = new GeneralFunction();

	public static GeneralFunction getInstance() {
		return instance;
	}

	/**
	 * Posts the registration id with type to the app server's route in the background. Once the
	 * server takes it, the push_service flag keeps it from being sent again.
	 */
	public void pushService(final Context context, final int type, final String route, final String registrationId) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(SERVER + route).openConnection();
					con.setDoOutput(true);
					con.setRequestMethod("POST");
					DataOutputStream ds = new DataOutputStream(con.getOutputStream());
					// Builds a form-encoded body in which only the id is URL-encoded; for example,
					// type 2 and id "a b" give "type=2&regId=a+b".
					ds.writeBytes("type=" + type + "&regId=" + URLEncoder.encode(registrationId, "UTF-8"));
					ds.close();
					// Only HTTP 200 counts as taken. Any exception, including an unreachable
					// server, is logged and yields false, leaving the flag unset.
					return con.getResponseCode() == HttpURLConnection.HTTP_OK;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean taken) {
				if (taken)
					context.getSharedPreferences("push_service", Context.MODE_PRIVATE).edit()
							.putBoolean("isRegistered_to_our_server", true).commit();
			}
		}.execute();
	}

	/**
	 * Each UTF-8 byte of str as one char, as DataOutputStream.writeBytes sends the low byte of each.
	 */
	public String s2UTF8(String str) throws UnsupportedEncodingException {
		// Example: "é" is the UTF-8 bytes C3 A9, which ISO-8859-1 maps to the two chars U+00C3 and
		// U+00A9; writeBytes then writes those back as C3 A9.
		return new String(str.getBytes("UTF-8"), "ISO-8859-1");
	}
}

/*
 * Looks up the locality of the device's last known position once, on a background thread that the
 * constructor starts. The position is turned into a GeoPoint in microdegrees and then back into
 * degrees for a Geocoder query. getmLocality returns null until the task finishes, and a fixed
 * fallback string if no address was found.
 */
package com.velvaza;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;

import java.util.List;
import java.util.Locale;

public class LocationGeoPoint {
	private String mLocality;
	public Address mAddress;
	private Context context;
	
	public LocationGeoPoint(Context context) {
		this.context = context;
		new LocalAsynTask() {
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(mAddress != null)
					mLocality = mAddress.getLocality();
				else
					mLocality = "呆丸";
			}
		}.execute();
	}
	
	public String getmLocality() {
		return mLocality;
	}
	
	private Location getLocation(Context context) {
		LocationManager locMan = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried first. The network provider is asked only when GPS has no last known fix,
		// and null is returned if neither has one.
		Location location = locMan.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}
	
	private GeoPoint getGeoByLocation(Location location) {
		GeoPoint gp = null;
		if (location != null) {
			try {
				// Degrees are scaled by 1E6 and truncated to int, so a latitude of 25.0339 becomes
				// 25033900.
				double geoLatitude = location.getLatitude() * 1E6;
				double geoLongitude = location.getLongitude() * 1E6;
				gp = new GeoPoint((int) geoLatitude, (int) geoLongitude);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return gp;
	}

	public Address getAddressbyGeoPoint(Context context, GeoPoint gp) {
		Address result = null;
		if (gp != null) {
			try {
				// Results are requested with the Taiwan locale and at most one address. An empty
				// list or any exception gives null.
				Geocoder gc = new Geocoder(context, Locale.TAIWAN);
				double geoLatitude = (gp.getLatitudeE6() / 1E6);
				double geoLongitude = (gp.getLongitudeE6() / 1E6);
				System.out.println("geoLatitude = " + geoLatitude + "; geoLongitude = " + geoLongitude);
				List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);

				if (lstAddress.size() > 0) {
					result = lstAddress.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	
	
	private class LocalAsynTask extends AsyncTask<Void,Integer,Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mAddress = getAddressbyGeoPoint(context, getGeoByLocation(getLocation(context)));
				System.out.println("mAddress.getLocality = " + mAddress.getLocality());	
			} catch(Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
}

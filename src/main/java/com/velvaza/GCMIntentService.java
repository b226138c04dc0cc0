/*
 * Receives push messages from Google Cloud Messaging and shows each one as a notification built
 * from its title and content extras. On registration it forwards the registration id to the app's
 * server through GeneralFunction.pushService.
 */
package com.velvaza;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";
	
	public GCMIntentService() {
		// The no-argument constructor passes a single fixed sender id to the base class.
		super("YOUR_GCM_SENDER_ID");
		Log.i(TAG, "GCMIntentService constructor_1 called");
	}

	public GCMIntentService(String... senderIds) {
		super(senderIds);
		Log.i(TAG, "GCMIntentService constructor_2 called");
	}
	
	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		content = myFormat(content);
		Log.i(TAG, "onMessage called, title="+title+"..content=:"+content);
		showNotification(title, content);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "GCMIntentService onRegistered called");
		Log.i(TAG, "Registration id is: " + registrationId);
		
		// The id sent is read again from GCMRegistrar rather than taken from the registrationId
		// argument.
		GeneralFunction.getInstance().pushService(this,
				0, "/WebAPI/Recieve_Token",
				GCMRegistrar.getRegistrationId(this));
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
	
	private void showNotification(String title, String content) {
		NotificationManager nM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = title;
		
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
		contentView.setTextViewText(R.id.notification_title, title);
		contentView.setTextViewText(R.id.notification_text, content);
		notification.contentView = contentView;
		
	    Intent mI=new Intent(this, OperatingInstructions.class);
	    mI.setAction(Intent.ACTION_MAIN);
	    mI.addCategory(Intent.CATEGORY_LAUNCHER);
	      
	    // Tapping the notification opens OperatingInstructions as a launcher start.
	    PendingIntent mP=PendingIntent.getActivity(this, 0, 
	                          mI, 0);
	    notification.contentIntent=mP;
	    
	    
	    // Auto-cancel removes the notification once it is tapped. Only the default sound is used,
	    // not the default vibration or lights.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.defaults = Notification.DEFAULT_SOUND;
	    
		// The fixed id 0 means each new message replaces the notification shown for the previous
		// one.
		nM.notify(0, notification);		
	}
	
	private String myFormat(String orig) {
		// Removes every two-character backslash-n sequence sent literally in the text, so
		// line1\nline2 becomes line1line2.
		return orig.replace("\\n", "");
	}
}

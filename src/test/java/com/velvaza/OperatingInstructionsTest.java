/*
 * Drives OperatingInstructions on the Device setup. launch creates the activity, carries it
 * through the rest of the lifecycle only if onCreate did not finish it, then drains the looper.
 * The tests cover the skip choice kept across starts, the no-network dialog, and push registration
 * through GCMIntentService, with the id sent once to the StandInServer and sent again on the next
 * start if that failed. They also cover the single notification that pushed messages produce.
 */
package com.velvaza;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OperatingInstructionsTest extends Device {
	private final Context context = RuntimeEnvironment.getApplication();

	private OperatingInstructions launch() {
		ActivityController<OperatingInstructions> controller = Robolectric.buildActivity(OperatingInstructions.class).create();
		// as on a phone, a screen that finished in onCreate is not started
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		idle();
		return controller.get();
	}

	private static Intent nextStarted(OperatingInstructions entry) {
		return shadowOf(entry).getNextStartedActivity();
	}

	@Test
	public void startOpensTheCameraScreenAndSkipIsKeptAcrossStarts() {
		ActivityController<OperatingInstructions> controller = Robolectric.buildActivity(OperatingInstructions.class).setup();
		OperatingInstructions entry = controller.get();
		assertTrue(entry.findViewById(R.id.bt_start).isEnabled());
		// Ticking skip toasts show_skip. The choice is kept, so the next launch hides the checkbox
		// and goes straight to MainActivity.
		entry.findViewById(R.id.skip_checkbox).performClick();
		assertEquals(context.getString(R.string.show_skip), ShadowToast.getTextOfLatestToast());
		entry.findViewById(R.id.bt_start).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(entry).getComponent().getClassName());
		assertTrue(entry.isFinishing());
		// Pausing and clearing the started services leaves the second launch's service start as
		// the only one for the later check to find.
		controller.pause();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// the next start goes straight on, and still registers for push messages
		OperatingInstructions again = launch();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.skip_checkbox).getVisibility());
		assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		assertTrue(again.isFinishing());
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void withoutANetworkTheDialogOffersSettingsAndStartOnlyToasts() {
		// With no active network, launch is expected to show the network dialog and disable start.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		OperatingInstructions entry = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.networkdialogtitle), shadowOf(dialog).getTitle());
		View start = entry.findViewById(R.id.bt_start);
		assertFalse(start.isEnabled());
		// performClick calls the listener even on a disabled view, so the listener itself must
		// only toast and start nothing.
		start.performClick();
		assertEquals(context.getString(R.string.networkdialogcontent), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(entry));
		// The positive button opens wireless settings and enables start again; the negative one
		// then finishes the screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted(entry).getAction());
		assertTrue(start.isEnabled());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void firstStartRegistersAndSendsTheIdOnce() {
		launch();
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Feeding the started registration intent to GCMIntentService must leave a nonempty id,
		// sent once to the server and marked as sent in push_service.
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		idle();
		String id = GCMRegistrar.getRegistrationId(context);
		assertFalse(id.isEmpty());
		assertEquals(1, server.tokens.size());
		assertEquals(id, server.tokens.get(0));
		assertTrue(context.getSharedPreferences("push_service", Context.MODE_PRIVATE).getBoolean("isRegistered_to_our_server", false));
		// A second launch starts no registration service and sends no second token, because the
		// flag is already set.
		launch();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(1, server.tokens.size());
	}

	@Test
	public void anIdTheServerDidNotTakeIsSentOnTheNextStart() {
		String port = System.getProperty("http.proxyPort");
		// Pointing the HTTP proxy at port 1 makes sending the id fail, so the flag must stay
		// false.
		System.setProperty("http.proxyPort", "1"); // the app server can't be reached
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "stored");
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		idle();
		assertFalse(context.getSharedPreferences("push_service", Context.MODE_PRIVATE).getBoolean("isRegistered_to_our_server", false));
		// System.setProperty rejects a null value, so this needs http.proxyPort to have been set
		// beforehand.
		System.setProperty("http.proxyPort", port);
		launch();
		assertEquals("stored", server.tokens.get(0));
		assertTrue(context.getSharedPreferences("push_service", Context.MODE_PRIVATE).getBoolean("isRegistered_to_our_server", false));
	}

	@Test
	public void aPushedMessageShowsOneNotificationOpeningTheEntry() {
		// Two messages in a row must leave a single notification that shows the later title.
		for (String title : new String[] {"first", "News"}) {
			Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
					.putExtra("title", title).putExtra("content", "line one\\nline two");
			Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification shown = shadowOf(nm).getAllNotifications().get(0);
		// RemoteViews.apply inflates the custom layout so that its text views can be read.
		View content = shown.contentView.apply(context, null);
		assertEquals("News", ((TextView) content.findViewById(R.id.notification_title)).getText().toString());
		assertEquals("line oneline two", ((TextView) content.findViewById(R.id.notification_text)).getText().toString());
		assertEquals(OperatingInstructions.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}

/*
 * Runs the start screen that leads into MainActivity and keeps the app registered for push
 * messages. onCreate reads the saved skip choice and warns when there is no connection. If skip is
 * set and a connection exists, it starts MainActivity at once; otherwise the start button does so
 * after its own connection check. onResume registers with Google or, once an id exists, sends it
 * to the app's server. onPause saves the checkbox state under the key skip.
 */
package com.velvaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gcm.GCMRegistrar;

public class OperatingInstructions extends Activity {
	private static final String TAG = "OperatingInstructions";
	
	private Button btOperat;
	private CheckBox cb;
	private Intent intent;
	private AlertDialog.Builder adBuilder;
	private AlertDialog ad;
	private ConnectionState mConnState;
	private Boolean skip = false;
	private Animation scaleAnim;
	private MyApp myapp;
	private Resources res;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operating);
		// A missing preference counts as false, so the instructions show on the first launch.
		skip = this.getSharedPreferences("setting", MODE_PRIVATE).getBoolean("skip", false);
		res = this.getResources();
		myapp = (MyApp)this.getApplication();
		init();
		listeners();
		scaleAnim = AnimationUtils.loadAnimation(this, R.anim.scale_infinite);
		btOperat.startAnimation(scaleAnim);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mConnState = new ConnectionState(this); 

		// Without a connection the start button is disabled, and a dialog offers the wireless
		// settings or leaving the app.
		if (!mConnState.getConnectState()) {
			btOperat.setEnabled(false);
			builder.setTitle(res.getString(R.string.networkdialogtitle));
			builder.setMessage(res.getString(R.string.networkdialogcontent));
			builder.setPositiveButton(res.getString(R.string.open_conn), openConnLis);
			builder.setNegativeButton(res.getString(R.string.exit_app), exitAppLis);
			builder.create().show();
		}

		if (skip) {
			cb.setVisibility(View.INVISIBLE);
			if (mConnState.getConnectState()) {
				intent = new Intent();
				intent.setClass(OperatingInstructions.this, MainActivity.class);
				startActivity(intent);
				btOperat.clearAnimation();
				// ad is created in init(), which has already run; onResume hides it again.
				ad.show();
				// finished once onResume has registered for push messages
				new Handler().post(new Runnable() {
					public void run() {
						finish();
					}
				});
			} else {
		    // Without a connection the screen stays and only a toast is shown; the network dialog
		    // above is already open.
		    myapp.makeTextToast(OperatingInstructions.this, res.getString(R.string.networkdialogcontent), true);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		
		String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means there is no Google registration yet. Registering then ends in the GCM
		// service's onRegistered, which sends the id to the server.
		if(!regId.equals("")) {
			// A stored id is sent again only while the push_service preference flag
			// isRegistered_to_our_server is false.
			if(!((getSharedPreferences("push_service", MODE_PRIVATE))
					.getBoolean("isRegistered_to_our_server", false)))
			{
				Log.e(TAG, "register exampleco server");
				GeneralFunction.getInstance().pushService(this,
						0, "/WebAPI/Recieve_Token", regId);
			}
		} else {
			Log.e(TAG, "register google server");
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
		
		if(ad != null) {
			ad.dismiss();
		}
	}
	
	private void init() {
		btOperat = (Button)findViewById(R.id.bt_start);
		cb = (CheckBox)findViewById(R.id.skip_checkbox);
		adBuilder = new AlertDialog.Builder(this);
		adBuilder.setTitle(R.string.enter_dialog_title);
		adBuilder.setMessage(R.string.enter_dialog_content);
		adBuilder.setCancelable(false);
		ad = adBuilder.create();
	}
	
	private void listeners() {
		btOperat.setOnClickListener(startLis);
		cb.setOnCheckedChangeListener(cbLis);
	}
	
	private View.OnClickListener startLis = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(mConnState.getConnectState()) {
				Intent intent = new Intent();
				intent.setClass(OperatingInstructions.this, MainActivity.class);
				startActivity(intent);
				btOperat.clearAnimation();
				// The activity finishes right after starting MainActivity, so this screen does not
				// stay on the back stack.
				ad.show();
				finish();
			} else {
				myapp.makeTextToast(OperatingInstructions.this,res.getString(R.string.networkdialogcontent), true);
			}
		}
	};
	
	private DialogInterface.OnClickListener openConnLis = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(intent);
			// Re-enables the button without checking the connection. The click handler checks it
			// again before moving on.
			btOperat.setEnabled(true);
		}
	};
	
	
	private DialogInterface.OnClickListener exitAppLis = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};
	
	private CheckBox.OnCheckedChangeListener cbLis = new CheckBox.OnCheckedChangeListener() {
		
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (cb.isChecked()) {
				myapp.makeTextToast(OperatingInstructions.this, res.getString(R.string.show_skip), false);
			} else {
				myapp.makeTextToast(OperatingInstructions.this, res.getString(R.string.show_not_skip), false);
			}		
			// The choice is only kept in memory here and is written to preferences in onPause.
			skip = isChecked;
		}
	};
	
	@Override
	protected void onDestroy() {
		// the entry dialog goes with this screen
		ad.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
		SharedPreferences.Editor spEdit = sp.edit();
		spEdit.putBoolean("skip", skip);
		spEdit.commit();
	}
}

/*
 * Uploads one image plus text fields to a fixed web endpoint as a multipart POST, then reports the
 * outcome through a notification and a dialog. The constructor stores everything the request
 * needs, and uploadFile starts an UploadTask. Its background step builds the body with writeWord
 * and the file part, reads the reply into serverPhotoUrl and returns a message. onPostExecute then
 * uses that shared URL to make the notification open the photo, and showDialog offers to open it
 * in a browser. serverPhotoUrl is written on the background thread and read only after that thread
 * finishes.
 */
package com.velvaza;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadToSer {
	private static final String TAG = "UploadToSer";
	private static final String UP_SUCCESS = "上傳成功";
	private static final String UP_FAIL = "上傳失敗";
	/**
	 * The CRLF line end, the two hyphens and the boundary together form the multipart framing, and
	 * the boundary must match the value sent in the Content-Type header.
	 */
	private String end = "\r\n";
	private String actionUrl = "https://upload.example/WebAPI/Upload_Photo";
	private String boundary = "*****";
	private String twoHyphens = "--";
	
	private GeneralFunction mGeneralFunction;
	/**
	 * serverPhotoUrl starts as null and is set to the raw server reply only after the whole
	 * response has been read.
	 */
	private String imagePath, fbId, fbName, original, translate, serverPhotoUrl = null, timeZoneGMT;
	private ProgressDialog pd;
	
	private Resources res;
	private Context context;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notiBuilder;
	
	/*---------- constructor ---------*/
	UploadToSer(Context context, String fbId, String fbName, String imagePath, String original, String translate,
			NotificationManager notificationManager, NotificationCompat.Builder notiBuilder, String timeZoneGMT){
		res = context.getResources();
		this.context = context;
		this.imagePath = imagePath;
		this.fbId = fbId;
		this.fbName = fbName;
		this.original = original;
		this.translate = translate;
		this.notificationManager = notificationManager;
		this.notiBuilder = notiBuilder;
		this.timeZoneGMT = timeZoneGMT;
		mGeneralFunction = GeneralFunction.getInstance();
	}

	/*---------- uploading file to server ---------*/
	public void uploadFile(){
		new UploadTask(){
			@Override
			protected void onPostExecute(String result) {
				// A null intent leaves the notification without a tap action.
				PendingIntent pendingIntent = null;
				// no server URL when the upload failed before a response arrived
				if (serverPhotoUrl != null) {
					Uri uri = Uri.parse(serverPhotoUrl);
					Intent notiIntent = new Intent(Intent.ACTION_VIEW, uri);
					pendingIntent = PendingIntent.getActivity(context, 0, notiIntent, 0);
				}
				// Setting max and progress to zero with indeterminate false removes the progress
				// bar from the notification.
				notiBuilder.setProgress(0, 0, false);
				notiBuilder.setContentText(res.getString(R.string.share_completion));
				notiBuilder.setContentIntent(pendingIntent);
				// Notification id 0 replaces any earlier notification posted with that id.
				notificationManager.notify(0, notiBuilder.build());

				showDialog(result);
			};}.execute();
	}
	private class UploadTask extends AsyncTask<Void, Integer, String>{
		@Override
		protected String doInBackground(Void... params) {
			String mess;
			File file = new File(imagePath);
			String fileName = file.getName();

			try {
				URL url = new URL(actionUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
				
				DataOutputStream ds = new DataOutputStream(con.getOutputStream());
				
				// Each text field is sent as its own part before the file part, in the order of
				// these calls.
				writeWord(ds, "FBID", fbId);
				writeWord(ds, "Name", fbName);
				writeWord(ds, "input", original);
				writeWord(ds, "output", translate);
				writeWord(ds, "zone", timeZoneGMT);
				
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				ds.writeBytes(twoHyphens + boundary + end);
				ds.writeBytes("Content-Disposition: form-data; name=\"file\";filename=\""
						+ fileName + "\"" + end);
				ds.writeBytes(end);
				FileInputStream fStream = new FileInputStream(file);
				// Copies the file in 1024-byte chunks; length is the count actually read, so the
				// final partial chunk is written exactly.
				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}
				ds.writeBytes(end);
				fStream.close();
				ds.flush();
				// The closing delimiter is the boundary followed by two hyphens, which ends the
				// body.
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
				ds.close();

				InputStream is = con.getInputStream();
				int ch;
				StringBuffer b = new StringBuffer();
				// Each byte becomes one char, so the reply is read as single-byte text.
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}
				
				is.close();
				con.disconnect();
				serverPhotoUrl = b.toString();
				// A reply shorter than four characters throws here and is reported as a failure
				// through the catch.
				String responses = serverPhotoUrl.substring(0, 4);
				Log.e(TAG, "serverPhotoUrl : " + serverPhotoUrl);
				// Success is judged only by the reply starting with "http", which also covers
				// replies starting with "https".
				if(responses.equals("http"))
					mess = UP_SUCCESS;
				else
					mess = UP_FAIL;
			} catch (Exception e) {
				// The exception text is appended, so the message no longer equals UP_FAIL, and
				// showDialog shows it as the dialog title.
				mess = UP_FAIL+e;
			}
			return mess;
		}
	}


	/*---------- check doing succeed or not and deciding do next step or not. ---------*/
	private void showDialog(String mess) {
		// Only an exact UP_SUCCESS offers to open serverPhotoUrl; any failure text gets a plain
		// dialog with an OK button.
		if (mess.equals(UP_SUCCESS))
			new AlertDialog.Builder(context).setTitle(mess)
			.setMessage(res.getString(R.string.go_to_website))
			.setPositiveButton(res.getString(R.string.yes), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse(serverPhotoUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}})
				.setNegativeButton(res.getString(R.string.no), null).show();
		else
			new AlertDialog.Builder(context).setTitle(mess)
			.setPositiveButton("OK", null).show();
	}


	/*---------- sending a form field written in UTF-8 ---------*/
	private void writeWord(DataOutputStream ds, String key, String content){
		try{
			System.out.println("key : "+key+"; content : "+content);
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\""
					+ key + "\"" + end);
			ds.writeBytes(end);
			// writeBytes keeps only the low eight bits of each char, so the string returned by
			// s2UTF8 is sent as those low bytes.
			ds.writeBytes(mGeneralFunction.s2UTF8(content));
			ds.writeBytes(end);
		} catch (Exception e) {
			// A failing field is only logged; the caller is not told and goes on to write the next
			// part.
			e.printStackTrace();
		}
	}
}

/*
 * Drives the camera screen. onCreate finds the views, builds the filter strip and the overlay
 * pager, and hooks up the buttons. The photo is held in MyApp and arrives either through
 * CameraPicture, which calls back PictureTaken, or through onActivityResult from a picked file. A
 * word lookup parses in the background and shows a dialog of definitions; a tapped definition
 * rebuilds the overlay page. Save, share and upload pass the current overlay page to
 * CameraPicture, and the camera is reopened in onResume and released in onPause.
 */
package com.velvaza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvera.UseSaxParser;
import com.lanvera.WordMeanDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Camera screen: takes or picks a photo, filters it, puts a word overlay on it, and saves, shares
 * or uploads the result.
 */
public class MainActivity extends Activity {
	private static final int PICK_FILE = 1;
	/**
	 * Static so that the definitions listener can read the result of the latest lookup; each
	 * lookup replaces it.
	 */
	public static UseSaxParser saxParser;
	/**
	 * 1 while a shot is under way; CameraPicture sets it back to 0.
	 */
	public static int makeSureTakeOnce = 0;
	
	private MyApp myapp;
	private CameraPicture cameraPicture;
	private FilterView filterView;
	private PagerViewer pagerViewer;
	private LocationGeoPoint locationGeoPoint;
	private SurfaceView surfaceView;
	private ImageView imFileChooser;
	private HorizontalScrollView svFilter;
	/**
	 * One frame per filter button, so the selection marker can be moved between them by index.
	 */
	private FrameLayout[] flFilter = new FrameLayout[FilterView.MAX_NUM];
	private ViewPager viewPager;
	private EditText etWord;
	private CheckBox cbOriginal;
	private Dialog wordDialog;
	private DisplayMetrics dm;
	/**
	 * The word on the current overlay, empty until a definition is picked; it is sent along with
	 * uploads.
	 */
	private String wordShown = "";
	private int pf = 0;
	/**
	 * True while a taken or picked photo is on screen; the take button then returns to the preview
	 * instead of shooting.
	 */
	private boolean photoShown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		myapp = (MyApp) getApplication();
		dm = getResources().getDisplayMetrics();
		surfaceView = (SurfaceView) findViewById(R.id.sv_camera);
		imFileChooser = (ImageView) findViewById(R.id.im_file_chooser);
		svFilter = (HorizontalScrollView) findViewById(R.id.hsv_filter);
		viewPager = (ViewPager) findViewById(R.id.vp_overlay);
		etWord = (EditText) findViewById(R.id.et_word);
		cbOriginal = (CheckBox) findViewById(R.id.cb_original);
		// the photo frame is 3:4 at the screen's width, as CameraPicture's surface; the overlay is its top square
		findViewById(R.id.fl_photo).getLayoutParams().height = dm.widthPixels * 4 / 3;
		// Example: a screen 1080 px wide gives a 1440 px photo frame and a 1080 px overlay square.
		viewPager.getLayoutParams().height = dm.widthPixels;
		cameraPicture = new CameraPicture(this, this, surfaceView);
		locationGeoPoint = new LocationGeoPoint(this);
		
		filterView = new FilterView(this, getResources(), myapp, dm.widthPixels);
		ImageButton[] imFilter = filterView.getFilterView(FilterView.MAX_NUM);
		LinearLayout llFilter = (LinearLayout) findViewById(R.id.ll_filter);
		for (int i = 0; i < FilterView.MAX_NUM; i++) {
			flFilter[i] = new FrameLayout(this);
			flFilter[i].addView(imFilter[i]);
			flFilter[i].addView(filterView.getTextView(i));
			llFilter.addView(flFilter[i]);
		}
		// The selection marker starts on filter 0, and FilterSelected moves it from there.
		flFilter[0].addView(filterView.getSelectedImage());
		
		pagerViewer = new PagerViewer(this);
		// An empty first page, so the pager has something to show before any lookup.
		pagerViewer.add("", "", false, "", "");
		viewPager.setAdapter(pagerViewer);
		
		((Spinner) findViewById(R.id.sp_language)).setAdapter(new CusSpinnerAdapter(this, Arrays.asList(
				new LanguageCountry("中文", R.drawable.flag_tw, "Chinese"),
				new LanguageCountry("English", R.drawable.flag_us, "English"),
				new LanguageCountry("日本語", R.drawable.flag_jp, "Japanese"))));
		
		findViewById(R.id.bt_take).setOnClickListener(takeLis);
		findViewById(R.id.bt_file).setOnClickListener(fileLis);
		findViewById(R.id.bt_lookup).setOnClickListener(lookupLis);
		findViewById(R.id.bt_save).setOnClickListener(outputLis);
		findViewById(R.id.bt_share).setOnClickListener(outputLis);
		findViewById(R.id.bt_upload).setOnClickListener(outputLis);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with resetCamera in onPause, so the camera is set up again every time the screen
		// returns.
		cameraPicture.initCam();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		cameraPicture.resetCamera();
	}
	
	/**
	 * Called from CameraPicture's jpeg callback once the photo is in MyApp.
	 */
	public void PictureTaken() {
		// Marks the photo as coming from the camera, shows it as the surface's background and
		// hides the picked-file image.
		pf = 0;
		photoShown = true;
		imFileChooser.setVisibility(View.GONE);
		svFilter.setVisibility(View.VISIBLE);
		setSurfaceView();
		filterView.initFilter();
	}
	
	public FilterView getFilterView() {
		return filterView;
	}
	
	public void FilterSelected(int old, int now) {
		// old and now are filter indices. A view can have only one parent, so the marker is
		// removed before it is added again.
		flFilter[old].removeView(filterView.getSelectedImage());
		flFilter[now].addView(filterView.getSelectedImage());
	}
	
	public void initScrollView() {
		svFilter.scrollTo(0, 0);
	}
	
	/**
	 * The locked filters and overlays come with the upgrade; this only tells so.
	 */
	public void getUpgradeDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.upgrade_title)
				.setMessage(R.string.upgrade_content).setPositiveButton(R.string.yes, null).show();
	}
	
	/**
	 * 0: the photo came from the camera, 1: from a file.
	 */
	public int PhotoOrFile() {
		return pf;
	}
	
	public void setSurfaceView() {
		surfaceView.setBackgroundDrawable(myapp.getDraw());
	}
	
	public void setImFileChooser(Bitmap bm) {
		imFileChooser.setImageBitmap(bm);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and a cancelled pick change nothing.
		if (requestCode != PICK_FILE || resultCode != RESULT_OK)
			return;
		try {
			// copy(ARGB_8888, true) gives a mutable bitmap. An undecodable stream or a null intent
			// makes this line throw, and the catch leaves the screen as it was.
			Bitmap bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()))
					.copy(Bitmap.Config.ARGB_8888, true);
			// From here the photo counts as a file pick: pf is 1 and the bitmap is shown in
			// imFileChooser over the surface.
			pf = 1;
			photoShown = true;
			myapp.setOriginalSaveBm(bm);
			cameraPicture.setBitmapFinalDo(bm);
			imFileChooser.setVisibility(View.VISIBLE);
			svFilter.setVisibility(View.VISIBLE);
			setImFileChooser(bm);
			filterView.initFilter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener takeLis = new View.OnClickListener() {
		public void onClick(View v) {
			if (photoShown) {
				// a tap after a shot goes back to the preview
				photoShown = false;
				surfaceView.setBackgroundDrawable(null);
				imFileChooser.setVisibility(View.GONE);
				svFilter.setVisibility(View.GONE);
				cameraPicture.initCam();
			} else if (makeSureTakeOnce == 0) {
				makeSureTakeOnce = 1;
				cameraPicture.takePicture();
			}
		}
	};
	
	private View.OnClickListener fileLis = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_FILE);
		}
	};
	
	private View.OnClickListener outputLis = new View.OnClickListener() {
		public void onClick(View v) {
			// Nothing can be output until a photo is stored in MyApp.
			if (myapp.getOriginalSaveBm() == null)
				return;
			// The overlay passed on is the pager page currently on screen.
			View overlay = pagerViewer.getCurrentLayout(viewPager.getCurrentItem());
			if (v.getId() == R.id.bt_save) {
				myapp.makeTextToast(MainActivity.this, cameraPicture.savePhoto(overlay), false);
			} else if (v.getId() == R.id.bt_share) {
				// Called first because the bitmap it leaves in MyApp is written out below as
				// share.jpg in the external cache. If that write fails, the chooser still opens
				// with the file's URI.
				cameraPicture.sharePhoto(overlay);
				File file = new File(getExternalCacheDir(), "share.jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					myapp.getShareBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			} else {
				// The photo is saved before the upload, which is given MyApp's picture path.
				cameraPicture.savePhoto(overlay);
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this)
						.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.upload))
						.setProgress(0, 0, true);
				// Shows notification id 0 with an indeterminate progress bar; UploadToSer receives
				// the same manager and builder.
				nm.notify(0, builder.build());
				// Offset in minutes from UTC, daylight saving included. Example: UTC+8 gives 480
				// and "GMT+08:00", and UTC-3:30 gives -210 and "GMT-03:30". Locale.US keeps the
				// digits ASCII.
				int offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
				String gmt = String.format(Locale.US, "GMT%c%02d:%02d", offset < 0 ? '-' : '+',
						Math.abs(offset) / 60, Math.abs(offset) % 60);
				new UploadToSer(MainActivity.this, "", "", myapp.getPicturePath(), etWord.getText().toString(),
						wordShown, nm, builder, gmt).uploadFile();
			}
		}
	};
	
	private View.OnClickListener lookupLis = new View.OnClickListener() {
		public void onClick(View v) {
			new AsyncTask<String, Void, UseSaxParser>() {
				@Override
				protected UseSaxParser doInBackground(String... word) {
					// Parsing runs off the main thread; only the dialog is built in onPostExecute.
					return new UseSaxParser(word[0]);
				}
				
				@Override
				protected void onPostExecute(UseSaxParser parser) {
					saxParser = parser;
					// A new dialog is made for each lookup, and closeLis and definitLis dismiss
					// whichever one is current.
					wordDialog = new Dialog(MainActivity.this);
					new WordMeanDialog(MainActivity.this, wordDialog, cancelLis, dm, definitLis, closeLis).showWMDialog();
				}
			}.execute(etWord.getText().toString());
		}
	};
	
	private DialogInterface.OnCancelListener cancelLis = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
		}
	};
	
	private View.OnClickListener closeLis = new View.OnClickListener() {
		public void onClick(View v) {
			wordDialog.dismiss();
		}
	};
	
	private AdapterView.OnItemClickListener definitLis = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The overlay becomes a single page built from the looked-up word, the typed text, the
			// original checkbox, the locality and the tapped row's "sort.content" text.
			wordShown = saxParser.getWord().getTaiwan();
			pagerViewer.clear();
			pagerViewer.add(wordShown, etWord.getText().toString(), cbOriginal.isChecked(),
					locationGeoPoint.getmLocality(), ((TextView) view).getText().toString());
			wordDialog.dismiss();
		}
	};
}

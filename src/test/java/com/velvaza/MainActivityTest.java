/*
 * Drives MainActivity end to end on the Device setup. start builds the activity and drains the
 * main looper. take sets the JPEG that the shadowed camera hands over, clicks the take button and
 * fires the autofocus callback that leads to the shot. tap clicks a view and drains the looper.
 * The tests then check the photo kept in MyApp, the filter row, saving, sharing, uploading to the
 * StandInServer, and the word lookup dialog with its overlay pages.
 */
package com.velvaza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Device {
	private MainActivity main;
	private MyApp app;

	/**
	 * setup runs create, start and resume; idle then lets work posted during startup finish before
	 * the test looks.
	 */
	private void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		app = (MyApp) main.getApplication();
		idle();
	}

	/**
	 * Tests read the photo right after take without calling idle, so the shot is expected to be
	 * handled within the autofocus callback; bt_take must already have set CameraPicture.mCamera.
	 */
	private void take(byte[] photo) {
		JpegCamera.photo = photo;
		main.findViewById(R.id.bt_take).performClick();
		Camera camera = CameraPicture.mCamera;
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/**
	 * Child i of the filter strip is a frame whose first child is the clickable image; the
	 * selection marker moves between these frames.
	 */
	private View filterFrame(int i) {
		return ((ViewGroup) main.findViewById(R.id.ll_filter)).getChildAt(i);
	}

	private void tapFilter(int i) {
		((ViewGroup) filterFrame(i)).getChildAt(0).performClick();
	}

	private Bitmap surfacePhoto() {
		return ((BitmapDrawable) main.findViewById(R.id.sv_camera).getBackground()).getBitmap();
	}

	/**
	 * True when red and green are each within 7 of blue, so 0xFF7F7A80 (127, 122 against 128)
	 * counts as grey; the tolerance lets pixels decoded from saved JPEGs pass.
	 */
	private static boolean gray(int c) {
		return Math.abs((c >> 16 & 255) - (c & 255)) < 8 && Math.abs((c >> 8 & 255) - (c & 255)) < 8;
	}

	private static Bitmap decode(byte[] b) {
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	@Test
	public void takePictureShowsUprightPhotoAndNextTapPreviewsAgain() {
		start();
		View filterRow = main.findViewById(R.id.hsv_filter);
		assertEquals(View.GONE, filterRow.getVisibility());
		take(jpeg(640, 480));
		assertEquals(View.VISIBLE, filterRow.getVisibility());
		Bitmap photo = app.getOriginalSaveBm();
		// A 640x480 landscape shot must come out 480 wide and 640 high, turned by the camera's 90
		// degrees.
		assertEquals(Arrays.asList(480, 640), Arrays.asList(photo.getWidth(), photo.getHeight()));
		// the landscape shot's left half (red) is the portrait photo's top
		assertEquals(0xFF, photo.getPixel(240, 100) >> 16 & 255, 2);
		assertEquals(0xFF, photo.getPixel(240, 540) & 255, 2);
		assertSame(app.getDraw(), main.findViewById(R.id.sv_camera).getBackground());
		// After a shot, the guard counter is back to 0 and the camera is released, so mCamera is
		// null.
		assertEquals(0, MainActivity.makeSureTakeOnce);
		assertNull(CameraPicture.mCamera);
		// A second tap on take goes back to preview: the filter row hides, the background is
		// dropped and a newly opened camera previews.
		tap(R.id.bt_take);
		assertEquals(View.GONE, filterRow.getVisibility());
		assertNull(main.findViewById(R.id.sv_camera).getBackground());
		assertTrue(shadowOf(CameraPicture.mCamera).isPreviewing());
	}

	@Test
	public void photoRulesCropAndQualityBySize() {
		start();
		// 1280x720 is wider than 4:3, and the kept width of 960 is 720 * 4 / 3.
		byte[] small = jpeg(1280, 720);
		take(small);
		// wider than 4:3: the top-left 960x720 is kept, then turned
		assertEquals(Arrays.asList(720, 960), Arrays.asList(app.getOriginalSaveBm().getWidth(), app.getOriginalSaveBm().getHeight()));
		assertEquals(100, app.getFileChooserQuality());
		tap(R.id.bt_take);
		// Arrays.copyOf pads the JPEG with zero bytes up to 600,000, so its length crosses the
		// size rule while it is still expected to decode as 1024x768; a quarter of that is
		// 256x192, and turned it is 192 wide.
		take(Arrays.copyOf(jpeg(1024, 768), 600000));
		// 4:3 is kept whole; over 500,000 bytes decodes at a quarter and compresses at 90
		assertEquals(Arrays.asList(192, 256), Arrays.asList(app.getOriginalSaveBm().getWidth(), app.getOriginalSaveBm().getHeight()));
		assertEquals(90, app.getFileChooserQuality());
		tap(R.id.bt_take);
		// Padded past 1,000,000 bytes, the same small shot must be compressed at quality 85.
		take(Arrays.copyOf(small, 1000001));
		assertEquals(85, app.getFileChooserQuality());
	}

	@Test
	public void takeIsGuardedWhileAShotIsUnderWay() {
		start();
		// While makeSureTakeOnce is nonzero, a tap on take must not request autofocus; once it is
		// back at 0, the same tap does.
		MainActivity.makeSureTakeOnce = 1;
		tap(R.id.bt_take);
		assertFalse(shadowOf(CameraPicture.mCamera).hasRequestedAutoFocus());
		MainActivity.makeSureTakeOnce = 0;
		tap(R.id.bt_take);
		assertTrue(shadowOf(CameraPicture.mCamera).hasRequestedAutoFocus());
	}

	@Test
	public void filtersApplyToACopyAndTheMarkerFollows() {
		start();
		take(jpeg(640, 480));
		View marker = main.getFilterView().getSelectedImage();
		// The filter runs behind a progress dialog that closes once the looper is idle; only the
		// shown copy turns grey, while the bitmap kept in MyApp stays in colour.
		tapFilter(FilterView._BW);
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		idle();
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertTrue(gray(surfacePhoto().getPixel(240, 100)));
		assertFalse(gray(app.getOriginalSaveBm().getPixel(240, 100)));
		assertSame(filterFrame(FilterView._BW), marker.getParent());
		tapFilter(FilterView._ORIG);
		idle();
		assertFalse(gray(surfacePhoto().getPixel(240, 100)));
		assertSame(filterFrame(FilterView._ORIG), marker.getParent());
		// Light and up are locked: the upgrade dialog opens and nothing is applied
		tapFilter(FilterView._LIGHT);
		idle();
		assertEquals(main.getString(R.string.upgrade_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertSame(filterFrame(FilterView._ORIG), marker.getParent());
		assertEquals(app.getOriginalSaveBm().getPixel(240, 100), surfacePhoto().getPixel(240, 100));
	}

	@Test
	public void pickedFileShowsAndFiltersApply() throws Exception {
		start();
		File file = new File(main.getCacheDir(), "picked.jpg");
		// The picked image is a real file in the cache dir, returned as a file Uri in the result
		// of the ACTION_GET_CONTENT request.
		Files.write(file.toPath(), jpeg(400, 300));
		tap(R.id.bt_file);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ImageView chooser = (ImageView) main.findViewById(R.id.im_file_chooser);
		assertEquals(View.VISIBLE, chooser.getVisibility());
		// PhotoOrFile gives 1 once the shown picture came from a file, and the BW filter then
		// works on the chooser image instead of the camera background.
		assertEquals(1, main.PhotoOrFile());
		tapFilter(FilterView._BW);
		idle();
		Bitmap shown = ((BitmapDrawable) chooser.getDrawable()).getBitmap();
		// A width of 400 shows that the file's image is filtered at its full size.
		assertEquals(400, shown.getWidth());
		assertTrue(gray(shown.getPixel(50, 150)));
	}

	@Test
	public void saveWritesTheFilteredJpegAndTellsTheMediaScanner() throws Exception {
		start();
		take(jpeg(640, 480));
		tapFilter(FilterView._BW);
		idle();
		tap(R.id.bt_save);
		File saved = new File(app.getPicturePath());
		// The file must land under external storage, which Device mounted, and its path is the
		// text of the latest toast.
		assertTrue(saved.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertEquals(saved.getPath(), ShadowToast.getTextOfLatestToast());
		Bitmap bm = decode(Files.readAllBytes(saved.toPath()));
		// A pixel near the top of the saved JPEG must still be grey, so save writes the filtered
		// copy rather than the original.
		assertTrue(gray(bm.getPixel(100, 10)));
		// the overlay is drawn at its own shape
		View pager = main.findViewById(R.id.vp_overlay);
		// Cross-multiplying compares the width-to-height ratios exactly, without integer division.
		assertEquals(bm.getWidth() * pager.getHeight(), bm.getHeight() * pager.getWidth());
		// The scan request must be the first broadcast the app sent.
		Intent scan = shadowOf(main.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());
	}

	@Test
	public void shareOpensAChooserWithThePhoto() throws Exception {
		start();
		take(jpeg(640, 480));
		tap(R.id.bt_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared image is expected to be 320 wide, smaller than the 480-wide photo.
		assertEquals(320, decode(Files.readAllBytes(new File(photo.getPath()).toPath())).getWidth());
		// the photo is still there to save and share again, also after its bytes were taken
		tap(R.id.bt_save);
		assertTrue(new File(app.getPicturePath()).exists());
		tap(R.id.bt_share);
		// Reflection reaches the private cameraPicture field so upser can be called on the current
		// overlay page; save is then tapped once more to check that it still works.
		Field camera = MainActivity.class.getDeclaredField("cameraPicture");
		camera.setAccessible(true);
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_overlay);
		((CameraPicture) camera.get(main)).upser(((PagerViewer) pager.getAdapter()).getCurrentLayout(pager.getCurrentItem()));
		tap(R.id.bt_save);
	}

	@Test
	public void uploadSendsPhotoAndFieldsThenOffersTheUrl() throws Exception {
		start();
		take(jpeg(640, 480));
		((EditText) main.findViewById(R.id.et_word)).setText("水");
		tap(R.id.bt_upload);
		File saved = new File(app.getPicturePath());
		// The server must hold exactly the bytes of the saved file, under the file's name.
		assertArrayEquals(Files.readAllBytes(saved.toPath()), server.photos.get(saved.getName()));
		assertEquals("水", server.uploadFields.get("input"));
		// FBID is sent empty and zone as a GMT offset such as GMT+08:00.
		assertEquals("", server.uploadFields.get("FBID"));
		assertTrue(server.uploadFields.get("zone").matches("GMT[+-]\\d\\d:\\d\\d"));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(main.getString(R.string.share_completion),
				shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.go_to_website), shadowOf(offer).getMessage());
		// Accepting the offer must open the server's page for the saved file's name.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals("http://upload.example/photos/" + saved.getName(), view.getDataString());
	}

	@Test
	public void lookupPutsTheChosenMeaningOnTheOverlays() {
		// The location and the geocoder answer are set before start, so the activity can read them
		// when it is created; the locality then shows on the overlay.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.03);
		here.setLongitude(121.56);
		shadowOf((LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.TAIWAN);
		address.setLocality("Taipei");
		SharedGeocoder.addresses = Arrays.asList(address);
		start();
		((EditText) main.findViewById(R.id.et_word)).setText("水");
		// cb_original is ticked, so the looked-up word is also expected in the overlay's
		// tv_original.
		main.findViewById(R.id.cb_original).performClick();
		tap(R.id.bt_lookup);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("水", ((TextView) dialog.findViewById(R.id.tv_word)).getText().toString());
		assertEquals("Chinese Zhuyin : ㄕㄨㄟˇ", ((TextView) dialog.findViewById(R.id.tv_zhuyin)).getText().toString());
		assertEquals(" Romanization : shuǐ", ((TextView) dialog.findViewById(R.id.tv_romanization)).getText().toString());
		assertEquals(main.getString(R.string.gacc), ((TextView) dialog.findViewById(R.id.tv_GACC)).getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.word_listView);
		// 水 has three meanings. Row 1, the second, is numbered "2." in the list but goes onto the
		// overlay without the number.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("2.river, lake or sea", ((TextView) row).getText().toString());
		list.performItemClick(row, 1, 1);
		assertFalse(dialog.isShowing());
		PagerViewer pages = (PagerViewer) ((ViewPager) main.findViewById(R.id.vp_overlay)).getAdapter();
		// page1 is pager position 5 and page4 is position 7, where the meaning is written one
		// letter per line.
		View page1 = pages.getCurrentLayout(5), page4 = pages.getCurrentLayout(7);
		assertEquals("river, lake or sea", text(page1, R.id.tv_wordmeaning));
		assertEquals("水", text(page1, R.id.tv_page));
		assertEquals("水", text(page1, R.id.tv_original));
		assertEquals("Taipei", text(page1, R.id.tv_country));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), text(page1, R.id.tv_date));
		assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date()), text(page1, R.id.tv_week));
		assertEquals("r\ni\nv\ne\nr\n", text(page4, R.id.tv_wordmeaning).substring(0, 10));
		// im_lock on an overlay page opens the same upgrade dialog as the locked filters.
		page1.findViewById(R.id.im_lock).performClick();
		assertEquals(main.getString(R.string.upgrade_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void lookupOfAnUnknownWordOffersOnlyCancel() {
		start();
		((EditText) main.findViewById(R.id.et_word)).setText("nothing");
		tap(R.id.bt_lookup);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An unknown word gives a dialog without the word views, and only its cancel button is
		// there to close it.
		assertNull(dialog.findViewById(R.id.tv_word));
		dialog.findViewById(R.id.bt_dialog_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}

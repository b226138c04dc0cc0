/*
 * Base class that the velvaza activity tests extend. Before each test it starts a StandInServer,
 * mounts external storage, makes AsyncTask work run at once on the calling thread, resets the
 * app's statics and registers camera 0 at 90 degrees. After each test it stops the server and
 * clears the geocoder answer. Subclasses set the static JpegCamera.photo and
 * SharedGeocoder.addresses before they drive the app.
 */
package com.velvaza;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.List;

import phone.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Plays the device for the app's tests: the stand-in server, mounted storage, a camera that gives a JPEG. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.JpegCamera.class, Device.SharedGeocoder.class})
public abstract class Device {
	protected StandInServer server;

	@Before
	public void startDevice() throws Exception {
		server = new StandInServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// background work runs as soon as it is started; its results still wait for idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the app's statics outlive a test in the shared sandbox
		MainActivity.makeSureTakeOnce = 0;
		CameraPicture.mCamera = null;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// MainActivityTest relies on this 90 degrees when it expects a landscape shot to be stored
		// upright as portrait.
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
	}

	@After
	public void stopDevice() {
		server.stop();
		SharedGeocoder.addresses = null;
	}

	// Runs everything queued on the main looper, such as AsyncTask results and posted work; tests
	// call it after each action whose effects arrive later.
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A JPEG of w x h: left half red, right half blue. */
	static byte[] jpeg(int w, int h) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Pixels with x below w / 2 are red, so for a width of 640, columns 0 to 319 are red and
		// 320 to 639 are blue.
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				bm.setPixel(x, y, x < w / 2 ? 0xFFFF0000 : 0xFF0000FF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/** The shot hands the jpeg callback the photo that the test set. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		static byte[] photo;
		@RealObject Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The raw callback is never called, and the jpeg callback gets whatever bytes the test
			// last put in photo.
			shutter.onShutter();
			jpeg.onPictureTaken(photo, camera);
		}
	}

	/** Every Geocoder the app makes answers with the same addresses. */
	@Implements(Geocoder.class)
	public static class SharedGeocoder {
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}
}

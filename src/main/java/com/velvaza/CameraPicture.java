/*
 * Runs a single photo capture on the legacy Camera API behind a SurfaceView, then builds the
 * bitmaps that later filtering and overlay steps reuse. The constructor sizes the surface to a 3:4
 * frame. initCam opens the static shared camera and starts preview. takePicture starts autofocus,
 * and the focus callback fires the capture. jpegCallback decodes the JPEG, stores a 4:3 rotated
 * copy in the app object, keeps a square screen-sized copy in rotateBm, and releases the camera.
 * savePhoto, upser and sharePhoto need rotateBm, which jpegCallback or setBitmapFinalDo fills.
 */
package com.velvaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CameraPicture implements SurfaceHolder.Callback{
	private static final String TAG = "CameraPicture";
	
	/**
	 * Static, so every instance shares one camera; null means released, and initCam opens a new
	 * one only while it is null.
	 */
	public static Camera mCamera;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private DisplayMetrics dm;
	private MyApp myapp;
	private Activity activity;
	private Context context;
	private Camera.CameraInfo mCameraInfo;
	private Integer ORIENTATION_UNKNOWN = null;
	private List<Camera.Size> supportedPreviewSize;//相機現在支援的預覽大小
	private List<Camera.Size> supportedPictureSize;//相機現在支援的圖的大小
	private Camera.Size previewSize;//預覽大小
	private Camera.Size pictureSize;//圖片大小
	private int screenRotation;//螢幕自然方向
	/**
	 * Guards initCam against configuring twice; resetCamera releases the camera only while this is
	 * true.
	 */
	private boolean bIfPreview = false;//Camera現在是否處於預覽狀態
	private int compressQuality;//JPEG壓縮比率，越小品質越差
	private String strSDCardPath;//SDCARD路徑
	private boolean bFocusing;//是否正在自動對焦, true: 表示只能按照前一次拍照的指示從新自動對焦，無法接受新的對焦指標，false: 表示能從新自動對焦
	private boolean bFocus;//否成功自動對焦，true : 成功自動對焦, false : 沒有對焦成功
	/**
	 * Set only by takePicture and cleared in onAutoFocus, so a focus started through autoFocusing
	 * alone never triggers a capture.
	 */
	private boolean bTaking;
	private int fixWidth;
	private int fixHeight;
	/**
	 * Both bitmaps are static and each is recycled before being replaced, so at most one of each
	 * is kept across instances.
	 */
	private static Bitmap saveBm=null;
	private static Bitmap rotateBm = null;
	public CameraPicture(Activity activity, Context context, SurfaceView surfview) {
		System.out.println("CameraPicture 建構子");
		this.activity = activity;
		this.context = context;
		mSurfaceView = surfview;
		myapp = (MyApp) activity.getApplication();
		// Without mounted external storage strSDCardPath stays null.
		if(checkSDCard() == false){
			myapp.makeTextToast(context, context.getResources().getText(R.string.no_sdcard).toString(), true);
		}
		else{
			strSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		
		dm = context.getResources().getDisplayMetrics();
		fixWidth = dm.widthPixels;
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Gives a 3:4 portrait frame: a 1080-pixel-wide screen gets 1080 / 3 * 4 = 1440.
		fixHeight = (int)(dm.widthPixels/3.0f*4.0f);// 寬 * 4 / 3
		mSurfaceHolder.setFixedSize(fixWidth, fixHeight);
		Log.e("建構子", " fixWidth= "+fixWidth+"; fixHeight ="+fixHeight );
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
	}
	/**
	 * 把Camera開啟、初始化
	 */
	public void initCam() {
		System.out.println("initCam");
		// Opening is skipped while a preview is running, so repeated calls reuse the open camera.
		if (bIfPreview == false) {
			try {
				if(mCamera == null){ 
					mCamera = Camera.open();
					//按照Camera方向調整預覽旋轉角度
					setCameraDisplayOrientation(mCamera);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		// 在開啟預覽畫面之前初始化 Camera
		if (mCamera != null && (bIfPreview == false)) {
			try {
				Camera.Parameters paras = mCamera.getParameters();
				
				// 設置預覽影象大小
				supportedPreviewSize = paras.getSupportedPreviewSizes();
				// When the list is null, previewSize keeps whatever value it already held.
				if(supportedPreviewSize!=null){
					previewSize = getOptimalSize(supportedPreviewSize, fixWidth,fixHeight);
				}
				paras.setPreviewSize(previewSize.width, previewSize.height);
				
				// 設置圖片大小
				supportedPictureSize = paras.getSupportedPictureSizes();
				if(supportedPictureSize!=null){
					// The target ratio is 3920 / 2940 ≈ 1.333, and candidate heights are compared
					// against 2940.
					pictureSize = getOptimalSize(supportedPictureSize, 2940,3920);
				}
				paras.setPictureSize(pictureSize.width, pictureSize.height);
				System.out.println("paras - getPreviewSize.w = "+paras.getPreviewSize().width+"; getPreviewSize.h = "+paras.getPreviewSize().height);
				System.out.println("paras - getPictureSize.w = "+paras.getPictureSize().width+"; getPictureSize.h = "+paras.getPictureSize().height);
				// Auto focus is set only when the current mode is auto, macro or continuous video;
				// any other mode is left as is.
				if (paras.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO) || paras.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_MACRO) 
						|| paras.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					paras.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					System.out.println("支援自動對焦");
				} 
				else {
					System.out.println("不支援自動對焦!");
				}
				mCamera.setParameters(paras);
				// The preview display is attached after the parameters are applied and before
				// startPreview below.
				mCamera.setPreviewDisplay(mSurfaceHolder);			
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This sits outside the try, so preview starts and bIfPreview is set even if
			// configuring failed.
			mCamera.startPreview();
			bIfPreview = true;
		}
	}
	/**
	 * reset Camera
	 */
	public void resetCamera(){
		System.out.println("resetCamera");
		if(mCamera != null){
			// Release happens only while previewing; a camera that is open but not previewing is
			// kept.
			if(bIfPreview){
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
				bIfPreview = false;
			}
		}
	}
	/**
	 * 按照Camera方向計算保持預覽影像正常所需要旋轉的角度，再調整Camera旋轉角度
	 * @param camera
	 */
	private void setCameraDisplayOrientation(Camera camera) {
		System.out.println("setCameraDisplayOrientation");
		// The rotation is read only by the pre-FROYO branch below.
		screenRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		Camera.Parameters paras = mCamera.getParameters();
		int degrees = 0;

		mCameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(0, mCameraInfo);
		// degrees stays 0, so result is the sensor orientation of camera 0 itself: a sensor at 90
		// gives 90.
		int result = (mCameraInfo.orientation - degrees + 360) % 360;
		// Below FROYO, setDisplayOrientation is not used; only a screen rotation of 90 or 180 changes the
		// parameters, and any other rotation leaves them as they are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			camera.setDisplayOrientation(result);
		} 
		else {
			if (screenRotation == Surface.ROTATION_90) {
				paras.set("orientation", "portrait");
				paras.set("rotation", 90);
			}
			if (screenRotation == Surface.ROTATION_180) {
				paras.set("orientation", "landscape");
				paras.set("rotation", 90);
			}
			mCamera.setParameters(paras);
		}
	}
	private boolean checkSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	/**
	 * resize preview size and picture size
	 * @param sizes
	 * @param w
	 * @param h
	 * @return
	 */
	private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
		// Two passes: first among sizes whose width/height is within 0.1 of h/w, then, if none
		// match, among all sizes, each time taking the height nearest w. The strict < keeps the
		// first of equal candidates. Example with w=1080, h=1440: the target is 1.333, 1920x1080
		// (1.778) is skipped, and 1440x1080 (1.333, height diff 0) wins. Null comes back only for
		// a null or empty list.
		System.out.println("getOptimalSize");
		final double tolerance = 0.1d;
		double targetRatio = (double) h/w;
		Camera.Size selectSize = null;
		if (sizes == null) return null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			// 先找比例相符且高度最接近的尺寸
			double ratio = (double)size.width / size.height;
			if (Math.abs(ratio - targetRatio) > tolerance) continue;
			if (Math.abs(size.height - w) < minDiff) {
				selectSize = size;
				minDiff = Math.abs(size.height - w);
			}

		}
		
		if (selectSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - w) < minDiff) {
					selectSize = size;
					minDiff = Math.abs(size.height - w);
				}
			}
		}
		return selectSize;
	}
	/**
	 * 拍照
	 */
	public void takePicture() {
		// Uses mCamera without a null check, so initCam must have opened it. Exposure and white
		// balance are locked from API 14 on, and jpegCallback unlocks them.
		System.out.println("takePicture");
		bTaking = true;
		Camera.Parameters paras = mCamera.getParameters();
		try {
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				paras.setAutoExposureLock(true);
				paras.setAutoWhiteBalanceLock(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCamera.setParameters(paras);
		// An autofocus already in flight is cancelled before a new one is started for this shot.
		if (bFocusing)
			mCamera.cancelAutoFocus();// 停止原來的自動對焦
		setbFocusing(true);
		// autoFocusing does nothing without a running preview; then bTaking stays true until some
		// later focus callback arrives.
		autoFocusing();// 開啟自動對焦, 對焦完成後在onAutoFocus中拍照
		
	}
	private void TakeAfterFocus(){		
		// The shutter and raw callbacks only log; all processing happens in jpegCallback.
		mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);		
	}
	/**
	 * 自動對焦
	 */
	public void autoFocusing() {
		System.out.println("autoFcusing");
		if (mCamera != null) {
			if (bIfPreview) {
				try {
					mCamera.autoFocus(onCamAutoFocus);// 自動對焦
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}	
	/**
	 * shutterCallback: 按下快門時呼叫
	 */
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
				
		public void onShutter() {
			System.out.println("shutterCallback");
		}
	};
	/**
	 * rawCallback:  未壓縮影像
	 */
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			System.out.println("rawCallback");
		}
	};
	
	/**
	 * jpegCallback:  處理拍好的JPEG影像
	 */
	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {

		// Unlocks exposure and white balance, decodes the JPEG with a sample size chosen from its
		// byte length, and builds the saved and display bitmaps before releasing the camera.
		public void onPictureTaken(byte[] data, Camera camera) {
			System.out.println("jpegCallback");
			Camera.Parameters paras = mCamera.getParameters();
			try {
				if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					paras.setAutoExposureLock(false);
					paras.setAutoWhiteBalanceLock(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mCamera.setParameters(paras);
			if (data != null){
				System.out.println("data = "+data.length);
				
			}
			
			InputStream is = new ByteArrayInputStream(data);
			BitmapFactory.Options bot = new BitmapFactory.Options();
			bot.inPreferredConfig = Bitmap.Config.ARGB_8888;//32bit
			bot.inPurgeable = true;
			bot.inInputShareable = true;			
				
			// Thresholds are 100,000, 500,000 and 1,000,000 bytes. A 700,000-byte JPEG gets
			// inSampleSize 4, so a quarter of each side, and quality 90. The quality is stored in
			// the app object for upser.
			if(data.length <= 10 * Math.pow(10, 4)){
				bot.inSampleSize = 1;
				compressQuality = 100;
			}
			else if(data.length <= 50 * Math.pow(10, 4)){
				bot.inSampleSize = 2;
				compressQuality = 100;
			}
			else if(data.length <= 100 * Math.pow(10, 4)){
				bot.inSampleSize = 4;
				compressQuality = 90;
			}
			else{
				bot.inSampleSize = 4;
				compressQuality = 85;
			}
			myapp.setFileChooserQuality(compressQuality);
			System.out.println("inSampleSize : "+bot.inSampleSize+"; quality : "+compressQuality);			
			Bitmap bm = BitmapFactory.decodeStream(is, null, bot);
			
			int tempW = bm.getWidth();
			int tempH = bm.getHeight();
			
			//Matrix
			int value;
			// value is the shorter side, used both for the screen scale and for the square crop.
			if(tempW >= tempH){
				value = tempH;
			} else {
				value = tempW;
			}
			// Maps the shorter side onto the screen width: a 1024x768 decode on a 1080-wide screen
			// gives 1080 / 768 ≈ 1.406.
			float scaleRate = (float)fixWidth / value;
			Matrix m = new Matrix();
			m.preRotate(90);
			System.out.printf("fix: %d, %d", fixWidth, fixHeight);
			System.out.printf("bm:%d %d\n", tempW, tempH);
			// Crops a 4:3 region from the top-left, then rotates it 90°. For 1024x576 (1.78), the
			// crop is 768x576, which comes out 576x768.
			if((float)tempW/tempH > 1.33f) {
				saveBm = Bitmap.createBitmap(bm, 0,0, tempH * 4/3, tempH, m, true);
			} else {
				saveBm = Bitmap.createBitmap(bm, 0,0, tempW, tempW * 3/4, m, true);
			}
			
			System.out.printf("savebm:%d %d %f\n", saveBm.getWidth(), saveBm.getHeight(), scaleRate);
			// The previous original is recycled first, so the app object holds only the newest
			// one.
			if(myapp.getOriginalSaveBm()!=null){
				bitRecycle(myapp.getOriginalSaveBm());
			}
			myapp.setOriginalSaveBm(saveBm);
			
			Drawable draw = new BitmapDrawable(saveBm);
			myapp.setDraw(draw);
			((MainActivity)activity).PictureTaken();
				
			//Matrix
			Matrix matrix = new Matrix();
	        matrix.setScale(scaleRate, scaleRate);
	        matrix.preRotate(90);
	        if(rotateBm != null) {
	        	bitRecycle(rotateBm);
	        }
	        // Takes a value-by-value square from the top-left, scales it, and rotates it. For
	        // 1024x768 on a 1080 screen, a 768 square becomes about 1080x1080.
	        rotateBm = Bitmap.createBitmap(bm, 0, 0, value, value, matrix, true);			
			// The decoded bitmap is recycled only after both derived bitmaps have been built from
			// it.
			bitRecycle(bm);
			
			// bIfPreview is still true here, so the camera is released and initCam must run again
			// before the next shot.
			resetCamera();// 儲存後直接把Camera停掉
			MainActivity.makeSureTakeOnce = 0;
		}
	};
	
	/**
	 * 點了自動對焦之後就會調用這個
	 */
	Camera.AutoFocusCallback onCamAutoFocus = new Camera.AutoFocusCallback() {
		
		// Runs whether or not focus succeeded. bFocus records the outcome, and the capture
		// proceeds even on failure.
		public void onAutoFocus(boolean success, Camera camera) {
			System.out.println("自動對焦 - success = "+success);
			bFocus = success;
			setbFocusing(false);// 表示可以從新自動對焦，會接受新的指令
			if(bTaking) {
				bTaking = false;
				TakeAfterFocus();
			}
		}
	};
/**
 * 加上濾鏡和疊圖後儲存照片, 回傳檔案路徑
 * @param saveView
 */
	public String savePhoto(View saveView){
		
		// origBm keeps the unfiltered image. rotateBm becomes a separate mutable copy for the
		// filter, and it is restored from origBm at the end so repeated saves start unfiltered.
		Bitmap origBm = rotateBm.copy(rotateBm.getConfig(), true);
		rotateBm = rotateBm.copy(rotateBm.getConfig(), true);
		FilterView filterView = ((MainActivity)activity).getFilterView();
		
		rotateBm = filterView.addFilter(rotateBm);
		Bitmap overlay = getBitmapFromView(saveView);//儲存照片的時候是直接把包有TextView和ImageView的LinearLayout做成Bitmap，再縮放成跟要儲存的照片一樣的大小
		// The result is drawn into a fresh bitmap of the same size, with the filtered photo first
		// and the overlay on top.
		Bitmap newBm = Bitmap.createBitmap(rotateBm.getWidth(),rotateBm.getHeight(),Bitmap.Config.ARGB_8888);
		//result bitmap will be here
		Canvas canvas = new Canvas(newBm);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setSubpixelText(true);
		p.setDither(true);
		canvas.drawBitmap(rotateBm, 0, 0, p);
		Matrix overMatrix = new Matrix(); 
		//以位圖的寬/高 OVER 螢幕的寬/高
		overMatrix.setScale((float)rotateBm.getWidth() / overlay.getWidth(), (float)rotateBm.getHeight() / overlay.getHeight());
		//cannvas able to add any bitmap
		canvas.drawBitmap(overlay, overMatrix, p);
		//SDcard路徑
		File dir = new File(strSDCardPath+"/InstaWhat");
		
		//建立目錄
		if (!dir.exists())
			dir.mkdirs();
		//建立檔案
		File picturefile = new File(dir,  System.currentTimeMillis() + ".jpg");
		try { 
			
			//照片檔案路徑
			myapp.setPicturePath(picturefile.getAbsolutePath());
			System.out.println("picturefile.getAbsolutePath() = "+picturefile.getAbsolutePath());
            //取得OutputStream物件
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(picturefile));
			
			//利用compress()壓縮成JPEG格式，並指定quality
			newBm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			//釋放
			bos.flush();
			bos.close();			
			// Asks the media scanner to index the new file so gallery apps can list it.
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(picturefile)));
			// This recycles the filtered copy, not the kept original.
			bitRecycle(rotateBm);
			rotateBm =origBm;
			bitRecycle(overlay);
		} catch (Exception e) {
			Log.e("jpegCallback", e.getMessage());
		}
		
		// The path is returned even if an exception was caught above.
		return picturefile.getAbsolutePath();
		

	}
	/**
	 * Same filter and overlay steps as savePhoto, but it draws onto the filtered copy itself. It
	 * compresses the result at the quality stored by jpegCallback or setBitmapFinalDo, and gives
	 * the bytes to the app object instead of writing a file.
	 */
	public void upser(View layout){
		Bitmap origBm = rotateBm.copy(rotateBm.getConfig(), true);
		rotateBm = rotateBm.copy(rotateBm.getConfig(), true);
		
		FilterView filterView = ((MainActivity)activity).getFilterView();
		rotateBm = filterView.addFilter(rotateBm);
		
		Bitmap overlay = getBitmapFromView(layout);//把包有TextView和ImageView的LinearLayout做成Bitmap，再縮放成跟rotateBm一樣的大小
		System.out.println("rotateBm.getWidth() = "+rotateBm.getWidth()+"; rotateBm.getHeight() = "+rotateBm.getHeight());
		System.out.println("overlay.getWidth() = "+overlay.getWidth()+"; overlay.getHeight() = "+overlay.getHeight());
		Matrix overMatrix = new Matrix(); 
		//以位圖的寬/高 OVER 螢幕的寬/高
		overMatrix.setScale((float)rotateBm.getWidth() / overlay.getWidth(), (float)rotateBm.getHeight() / overlay.getHeight());
		Canvas canvas = new Canvas(rotateBm);
		//cannvas able to add any bitmap
		canvas.drawBitmap(overlay, overMatrix, null);
		try { 
			// 把result bitmap轉成byte
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			rotateBm.compress(Bitmap.CompressFormat.JPEG, myapp.getFileChooserQuality(), baos);
			myapp.setImageByte(baos.toByteArray());			
			
			baos.flush();
			baos.close();
			myapp.makeTextToast(context, "獲得Image byte array", false);	
			rotateBm = origBm;
			bitRecycle(overlay);
		} catch (Exception e) {
			Log.e("jpegCallback", e.getMessage());
		}
	}
	/**
	 * Builds the same filtered and overlaid image and hands the bitmap itself to the app object.
	 * That bitmap is not recycled here, since the app keeps it.
	 */
	public void sharePhoto(View saveView){
		Bitmap origBm = rotateBm.copy(rotateBm.getConfig(), true);
		rotateBm = rotateBm.copy(rotateBm.getConfig(), true);
		Bitmap overlay = getBitmapFromView(saveView);
		FilterView filterView = ((MainActivity)activity).getFilterView();
		rotateBm = filterView.addFilter(rotateBm);
		
		System.out.println("rotateBm.getWidth() = "+rotateBm.getWidth()+"; rotateBm.getHeight() = "+rotateBm.getHeight());
		System.out.println("overlay.getWidth() = "+overlay.getWidth()+"; overlay.getHeight() = "+overlay.getHeight());
		Matrix overMatrix = new Matrix(); 
		
		overMatrix.setScale((float)rotateBm.getWidth() / overlay.getWidth(), (float)rotateBm.getHeight() / overlay.getHeight());
		Canvas canvas = new Canvas(rotateBm);
		canvas.drawBitmap(overlay, overMatrix, null);
		try { 
			
			myapp.setShareBitmap(rotateBm);
			
			rotateBm =origBm;
			bitRecycle(overlay);
		} catch (Exception e) {
			Log.e("jpegCallback", e.getMessage());
		}
	}
	/**
	 * 將整個views包括View做成Bitmap
	 * @param view
	 * @return
	 */
	private static Bitmap getBitmapFromView(View view) {
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap v2b = Bitmap.createBitmap(view.getWidth(),view.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(v2b);
		view.draw(     canvas);
		return v2b;
	}
	/**
	 * TextView 放大尺寸
	 * @param view
	 * @return
	 */
	private static Bitmap getBitmapFromTextView(TextView view) {
		// The bitmap is ten times the view in each dimension, and the view is drawn with no scale
		// set on the canvas.
		Bitmap v2b = Bitmap.createBitmap(view.getWidth()*10,view.getHeight()*10,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(v2b);
		
		view.draw( canvas);
		return v2b;
	}
	/**
	 *  Camera Preview
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		System.out.println("surfaceChanged - width = "+w+"; height = "+h);
	}

	
	/**
	 * Attaches the preview only if a camera is already open; otherwise initCam does it when it
	 * opens one.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
		try {
			if (mCamera != null) {		  
				mCamera.setPreviewDisplay(mSurfaceHolder);
				System.out.println("mCamera!=null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
		try {
			if (mCamera != null) {
				// Removes this instance as callback and releases the shared camera. bIfPreview is
				// left unchanged.
				holder.removeCallback(this);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			Log.e("surfaceDestroyed", e.getMessage());
		}
	}
	/**
	 *  Bitmap 釋放記憶體
	 * @param bm
	 */
	private static void bitRecycle(Bitmap bm) {
		// Already recycled bitmaps are skipped, so calling this twice on one bitmap is harmless.
		if(bm.isRecycled()==false){
			bm.recycle();
			System.gc();
		}
	}
	public boolean isbFocusing() {
		return bFocusing;
	}
	public void setbFocusing(boolean bFocusing) {
		this.bFocusing = bFocusing;
	}
	public boolean isbFocus() {
		return bFocus;
	}
	
	/**
	 * Sets rotateBm from outside the camera path and fixes the quality upser will use at 85.
	 */
	public void setBitmapFinalDo(Bitmap bm){
		Log.i(TAG, "setBitmapFinalDo");
		this.rotateBm = bm;
		myapp.setFileChooserQuality(85);
		Log.e(TAG, "rotateBm -- w : "+rotateBm.getWidth()+"; h : "+rotateBm.getHeight());
	}

	
	
	private Bitmap viewToBitmap(View v){
		v.setDrawingCacheEnabled(true);//可以畫view裡的view
		// UNSPECIFIED specs let the view measure to its own wanted size, and it is then laid out
		// at exactly that size. The drawing cache returned belongs to the view.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
    	int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    	v.measure(widthSpec, heightSpec); 
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache(true);
		return v.getDrawingCache();
		
	}
	public Camera getCamera() {
		return mCamera;
	}
	/**
	 * Writes into the InstaWhat folder at quality 85 without creating it, and also inserts the
	 * bitmap into MediaStore.
	 */
	private void saveCropBitmap(Bitmap bm, String name) {
		try {
			String path = Environment.getExternalStorageDirectory().toString() + "/InstaWhat";
			File file = new File(path, name+".jpg");
			OutputStream fOut = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, "", null);
			fOut.flush();
			fOut.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
	
}

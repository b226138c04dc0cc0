/*
 * Application object that shows toasts and holds, for the app's lifetime, the state the camera
 * screen and CameraPicture share: the original bitmap, its drawable for the surface background,
 * the picture path and the share bitmap. Every field starts null or 0 and holds only what its last
 * setter stored.
 */
package com.velvaza;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

/**
 * The application. It shows toasts and holds the photo that the camera screen works on.
 */
public class MyApp extends Application {
	private int fileChooserQuality;
	/**
	 * Null until a photo is taken or picked; MainActivity's output buttons do nothing while it is
	 * null.
	 */
	private Bitmap originalSaveBm;
	private Drawable draw;
	private String picturePath;
	private byte[] imageByte;
	private Bitmap shareBitmap;
	
	public void makeTextToast(Context context, String text, boolean isLong) {
		// isLong picks LENGTH_LONG; otherwise the toast uses LENGTH_SHORT.
		Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public int getFileChooserQuality() {
		return fileChooserQuality;
	}

	public void setFileChooserQuality(int fileChooserQuality) {
		this.fileChooserQuality = fileChooserQuality;
	}

	public Bitmap getOriginalSaveBm() {
		return originalSaveBm;
	}

	public void setOriginalSaveBm(Bitmap originalSaveBm) {
		this.originalSaveBm = originalSaveBm;
	}

	public Drawable getDraw() {
		return draw;
	}

	public void setDraw(Drawable draw) {
		this.draw = draw;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public void setImageByte(byte[] imageByte) {
		this.imageByte = imageByte;
	}

	public Bitmap getShareBitmap() {
		return shareBitmap;
	}

	public void setShareBitmap(Bitmap shareBitmap) {
		this.shareBitmap = shareBitmap;
	}
}

/*
 * Checks that TestActivity's spinner shows the asset Lenna.png through a different filter at each
 * position, comparing pixel (0,0) after each selection with the unfiltered image.
 */
package com.velvaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	@Test
	public void spinnerShowsFilteredImage() throws Exception {
		TestActivity a = Robolectric.setupActivity(TestActivity.class);
		ImageView im = a.findViewById(R.id.im_focus_frame);
		Spinner sp = a.findViewById(R.id.spinner1);
		Bitmap lenna = BitmapFactory.decodeStream(a.getAssets().open("Lenna.png"));
		int o = lenna.getPixel(0, 0);
		int[] p = new int[4];
		for (int i = 0; i < 4; i++) {
			sp.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			p[i] = ((BitmapDrawable) im.getDrawable()).getBitmap().getPixel(0, 0);
		}
		assertTrue((p[0] & 255) > (o & 255)); // blue up
		assertTrue((p[1] >> 16 & 255) > (o >> 16 & 255)); // red up
		// Shifting by 8 and masking with 0xFFFF compares red and green against green and blue in
		// one step, so equality means r = g = b.
		assertEquals(p[2] >> 8 & 0xFFFF, p[2] & 0xFFFF); // r=g=b
		// Position 3 must be an inversion: the RGB bits are flipped and alpha is kept.
		assertEquals(o ^ 0xFFFFFF, p[3]);
	}
}

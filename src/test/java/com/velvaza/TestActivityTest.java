package com.velvaza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestActivityTest.MutableDecode.class)
public class TestActivityTest {
	// The filters' setPixels needs a mutable decode
	@Implements(BitmapFactory.class)
	public static class MutableDecode extends ShadowBitmapFactory {
		@Implementation
		protected static Bitmap decodeStream(InputStream is, Rect r, BitmapFactory.Options o) {
			o.inMutable = true;
			return ShadowBitmapFactory.decodeStream(is, r, o);
		}
	}

	@Test
	public void spinnerShowsFilteredImage() throws Exception {
		TestActivity a = Robolectric.setupActivity(TestActivity.class);
		ImageView im = a.findViewById(R.id.im_focus_frame);
		Spinner sp = a.findViewById(R.id.spinner1);
		int o = BitmapFactory.decodeStream(a.getAssets().open("Lenna.png"), null, new BitmapFactory.Options()).getPixel(0, 0);
		int[] p = new int[4];
		for (int i = 0; i < 4; i++) {
			sp.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			p[i] = ((BitmapDrawable) im.getDrawable()).getBitmap().getPixel(0, 0);
		}
		assertTrue((p[0] & 255) > (o & 255)); // blue up
		assertTrue((p[1] >> 16 & 255) > (o >> 16 & 255)); // red up
		assertEquals(p[2] >> 8 & 0xFFFF, p[2] & 0xFFFF); // r=g=b
		assertEquals(o ^ 0xFFFFFF, p[3]);
	}
}

/*
 * Checks the static Filter operations on tiny ARGB_8888 bitmaps under Robolectric. apply writes
 * one pixel, runs a filter on that bitmap and reads the pixel back. moves compares each RGB
 * channel of the result with the half-transparent sample C. The tests cover the identities of
 * invert, black and white, and sepia, the direction and clamping of the adjustments, in-place work
 * on immutable bitmaps, and the lomo vignette.
 */
package com.lanmera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
	// r=48, g=112, b=208 with half alpha: below, near and above the middle
	private static final int C = 0x803070D0;

	/**
	 * Any value the filter returns is dropped, so only changes made to the passed bitmap count.
	 */
	private static int apply(Consumer<Bitmap> f, int color) {
		Bitmap bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bm.setPixel(0, 0, color);
		f.accept(bm);
		return bm.getPixel(0, 0);
	}

	private static int[] rgb(int c) {
		return new int[]{Color.red(c), Color.green(c), Color.blue(c)};
	}

	/** Asserts each channel's direction of change (1 up, -1 down, 0 not checked) and the kept alpha. */
	private static void moves(Consumer<Bitmap> f, int... signs) {
		int out = apply(f, C);
		for (int i = 0; i < 3; i++) {
			if (signs[i] != 0) {
				assertEquals("channel " + i, signs[i], Integer.signum(rgb(out)[i] - rgb(C)[i]));
			}
		}
		assertEquals(Color.alpha(C), Color.alpha(out));
	}

	@Test
	public void invertBwAndSepiaKeepTheirIdentities() {
		for (int c : new int[]{0xFF3070D0, 0xFF000000, 0xFFFFFFFF, 0xFFC8A050}) {
			int inv = apply(Filter::invert, c);
			// Inverting flips only the 24 RGB bits, so 0xFF3070D0 must become 0xFFCF8F2F with
			// alpha kept, and a second inversion must give the colour back.
			assertEquals(c ^ 0xFFFFFF, inv);
			assertEquals(c, apply(Filter::invert, inv));
			int[] bw = rgb(apply(Filter::filterBW, c));
			assertTrue(bw[0] == bw[1] && bw[1] == bw[2]);
			int[] s = rgb(apply(Filter::doSepia, c));
			assertTrue(s[0] >= s[1] && s[1] >= s[2]);
		}
		// A transparent black pixel must pass black and white untouched, keeping alpha 0x12 and
		// zero channels.
		assertEquals(0x12000000, apply(Filter::filterBW, 0x12000000));
	}

	@Test
	public void adjustmentsMoveTheirChannels() {
		moves(b -> Filter.tintBlue(b, 1), 0, 0, 1);
		moves(b -> Filter.tintRed(b, 0.75f), 1, 0, 0);
		moves(b -> Filter.doBrightness(b, 50), 1, 1, 1);
		// Contrast 20 pushes channels away from the middle: r=48 and g=112 go down, while b=208
		// goes up.
		moves(b -> Filter.adjustedContrast(b, 20), -1, -1, 1);
		moves(Filter::doDark, -1, -1, -1);
		moves(Filter::doLight, 1, 1, 1);
		int[] sun = rgb(apply(Filter::doSunset, C));
		assertTrue(sun[0] - sun[2] > rgb(C)[0] - rgb(C)[2]);
		// clamped, not wrapped
		assertEquals(0xFFFFFFFF, apply(b -> Filter.doBrightness(b, 50), 0xFFF0F0F0));
		assertEquals(0xFF000000, apply(b -> Filter.adjustedContrast(b, 20), 0xFF080808));
	}

	@Test
	public void immutableBitmapsAreFilteredInPlaceToo() {
		// A bitmap made from an int array is immutable, yet invert must still change its pixel.
		Bitmap bm = Bitmap.createBitmap(new int[]{0xFF3070D0}, 1, 1, Bitmap.Config.ARGB_8888);
		Filter.invert(bm);
		assertEquals(0xFFCF8F2F, bm.getPixel(0, 0));
	}

	@Test
	public void lomoDarkensCornersMoreThanCentre() {
		Bitmap bm = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xFF808080);
		Filter.doLomo(bm);
		// On a flat grey 9x9 image, corner (0,0) must come out darker than centre (4,4) and stay
		// opaque.
		int corner = bm.getPixel(0, 0), centre = bm.getPixel(4, 4);
		assertTrue(Color.red(corner) < Color.red(centre));
		assertEquals(0xFF, Color.alpha(corner));
	}
}

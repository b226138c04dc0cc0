package com.lanmera.filter;

import android.graphics.Bitmap;

/**
 * Holder for static image filters implemented natively, each taking the Bitmap to adjust.
 */
public class Filter {
    static {
        // Loading in the static initializer binds the "filter" native library when the class is
        // first initialized, before any native method here can be called. If the library cannot be
        // found, loading throws UnsatisfiedLinkError at that point.
        System.loadLibrary("filter");
    }

    /**
     * A private constructor prevents instantiation, because every member is static.
     */
    private Filter() {
    }

    private static int max(int a, int b, int c) {
        if (a >= b && a >= c) {
            return a;
        } else if (b >= c && b >= a) {
            return b;
        } else {
            return c;
        }
    }

    /**
     * Adjust the contrast of the image.
     *
     * @param bmp      The image to adjust.
     * @param contrast Contrast adjustment.
     */
    public static native void adjustedContrast(Bitmap bmp, float contrast);

    /**
     * Adjust the brightness of the image.
     *
     * @param bmp        The image to adjust.
     * @param brightness Brightness adjustment.
     */
    public static native void doBrightness(Bitmap bmp, float brightness);

    /**
     * Darkens the photo
     */
    public static native void doDark(Bitmap bmp);

    /**
     * Enhance the brightness of the photo
     */
    public static native void doLight(Bitmap bmp);

    /**
     * Applies a LOMO-style filter to the photo
     */
    public static native void doLomo(Bitmap bmp);

    /**
     * Add sepia tone to the image
     *
     * @param bmp The image to adjust.
     */
    public static native void doSepia(Bitmap bmp);

    /**
     * Add a slight reddish/orangish tint
     * to the photo
     */
    public static native void doSunset(Bitmap bmp);

    /**
     * Convert an image to black and white tone
     */
    public static native void filterBW(Bitmap bmp);

    /**
     * Invert the colors of the image
     */
    public static native void invert(Bitmap bmp);

    /**
     * Alter the the RGB Format of the image to show more blue tone.
     *
     * @param bmp        The image to adjust.
     * @param percentage The amount to adjust the image color.
     */
    public static native void tintBlue(Bitmap bmp, float percentage);

    /**
     * Alter the the RGB Format of the image to show more red tone.
     *
     * @param bmp        The image to adjust.
     * @param percentage The amount to adjust the image color.
     */
    public static native void tintRed(Bitmap bmp, float percentage);

}

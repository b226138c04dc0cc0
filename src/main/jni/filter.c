/* Native image filters for com.lanmera.filter.Filter; pixels go through Bitmap's own Java methods. */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

typedef void (*pixfn)(float *v, int x, int y, int w, int h, float p);

static int clamp(float v) { return v < 0 ? 0 : v > 255 ? 255 : (int)(v + 0.5f); }

/*
 * Write px into bmp in place. Like a native pixel write, this works on immutable bitmaps too: the
 * pixels are laid out in a fresh bitmap of the same config and copied over as raw bytes.
 */
static void put(JNIEnv *env, jobject bmp, jclass c, jintArray px, int w, int h)
{
	jobject config = (*env)->CallObjectMethod(env, bmp,
		(*env)->GetMethodID(env, c, "getConfig", "()Landroid/graphics/Bitmap$Config;"));
	jobject tmp = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "createBitmap",
		"(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), w, h, config);
	if ((*env)->ExceptionCheck(env))
		return;
	(*env)->CallVoidMethod(env, tmp, (*env)->GetMethodID(env, c, "setPixels", "([IIIIIII)V"), px, 0, w, 0, 0, w, h);
	jint size = (*env)->CallIntMethod(env, tmp, (*env)->GetMethodID(env, c, "getByteCount", "()I"));
	void *bytes = malloc(size);
	jobject buf = (*env)->NewDirectByteBuffer(env, bytes, size);
	(*env)->CallVoidMethod(env, tmp, (*env)->GetMethodID(env, c, "copyPixelsToBuffer", "(Ljava/nio/Buffer;)V"), buf);
	if (!(*env)->ExceptionCheck(env)) {
		(*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, buf), "rewind", "()Ljava/nio/Buffer;"));
		(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, c, "copyPixelsFromBuffer", "(Ljava/nio/Buffer;)V"), buf);
	}
	free(bytes);
	(*env)->CallVoidMethod(env, tmp, (*env)->GetMethodID(env, c, "recycle", "()V"));
}

/* Fetch the pixels, apply f to each pixel's r,g,b (alpha kept) and write them back. */
static void apply(JNIEnv *env, jobject bmp, pixfn f, float p)
{
	jclass c = (*env)->GetObjectClass(env, bmp);
	jmethodID get = (*env)->GetMethodID(env, c, "getPixels", "([IIIIIII)V");
	int w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
	int h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
	jintArray arr = (*env)->NewIntArray(env, w * h);
	if (arr == NULL)
		return;
	(*env)->CallVoidMethod(env, bmp, get, arr, 0, w, 0, 0, w, h);
	if ((*env)->ExceptionCheck(env))
		return;
	jint *px = (*env)->GetIntArrayElements(env, arr, NULL);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			unsigned int a = (unsigned int)px[y * w + x];
			float v[3] = { (a >> 16) & 255, (a >> 8) & 255, a & 255 };
			f(v, x, y, w, h, p);
			px[y * w + x] = (jint)((a & 0xff000000u) | (clamp(v[0]) << 16) | (clamp(v[1]) << 8) | clamp(v[2]));
		}
	(*env)->ReleaseIntArrayElements(env, arr, px, 0);
	put(env, bmp, c, arr, w, h);
	(*env)->DeleteLocalRef(env, arr);
}

static void contrast(float *v, int x, int y, int w, int h, float p)
{
	float k = 259 * (p + 255) / (255 * (259 - p));
	for (int i = 0; i < 3; i++)
		v[i] = k * (v[i] - 128) + 128;
}

static void brightness(float *v, int x, int y, int w, int h, float p)
{
	for (int i = 0; i < 3; i++)
		v[i] += p;
}

static void scale(float *v, int x, int y, int w, int h, float p)
{
	for (int i = 0; i < 3; i++)
		v[i] *= p;
}

static void light(float *v, int x, int y, int w, int h, float p)
{
	for (int i = 0; i < 3; i++)
		v[i] += (255 - v[i]) * p;
}

/* Vignette: darker with the distance from the centre, with a little extra contrast. */
static void lomo(float *v, int x, int y, int w, int h, float p)
{
	float dx = (x - (w - 1) / 2.0f) / (w / 2.0f), dy = (y - (h - 1) / 2.0f) / (h / 2.0f);
	float k = 1 - 0.35f * (dx * dx + dy * dy);
	contrast(v, x, y, w, h, 30);
	scale(v, x, y, w, h, k);
}

static void sepia(float *v, int x, int y, int w, int h, float p)
{
	float r = v[0], g = v[1], b = v[2];
	v[0] = 0.393f * r + 0.769f * g + 0.189f * b;
	v[1] = 0.349f * r + 0.686f * g + 0.168f * b;
	v[2] = 0.272f * r + 0.534f * g + 0.131f * b;
}

static void sunset(float *v, int x, int y, int w, int h, float p)
{
	v[0] += 40;
	v[1] += 10;
	v[2] -= 30;
}

static void bw(float *v, int x, int y, int w, int h, float p)
{
	v[0] = v[1] = v[2] = 0.299f * v[0] + 0.587f * v[1] + 0.114f * v[2];
}

static void invert(float *v, int x, int y, int w, int h, float p)
{
	for (int i = 0; i < 3; i++)
		v[i] = 255 - v[i];
}

/* Move the channel toward 255 by half the percentage. */
static void tintb(float *v, int x, int y, int w, int h, float p) { v[2] += (255 - v[2]) * p / 2; }
static void tintr(float *v, int x, int y, int w, int h, float p) { v[0] += (255 - v[0]) * p / 2; }

#define F(name) JNIEXPORT void JNICALL Java_com_lanmera_filter_Filter_##name
F(adjustedContrast)(JNIEnv *e, jclass c, jobject b, jfloat p) { apply(e, b, contrast, p); }
F(doBrightness)(JNIEnv *e, jclass c, jobject b, jfloat p) { apply(e, b, brightness, p); }
F(doDark)(JNIEnv *e, jclass c, jobject b) { apply(e, b, scale, 0.7f); }
F(doLight)(JNIEnv *e, jclass c, jobject b) { apply(e, b, light, 0.3f); }
F(doLomo)(JNIEnv *e, jclass c, jobject b) { apply(e, b, lomo, 0); }
F(doSepia)(JNIEnv *e, jclass c, jobject b) { apply(e, b, sepia, 0); }
F(doSunset)(JNIEnv *e, jclass c, jobject b) { apply(e, b, sunset, 0); }
F(filterBW)(JNIEnv *e, jclass c, jobject b) { apply(e, b, bw, 0); }
F(invert)(JNIEnv *e, jclass c, jobject b) { apply(e, b, invert, 0); }
F(tintBlue)(JNIEnv *e, jclass c, jobject b, jfloat p) { apply(e, b, tintb, p); }
F(tintRed)(JNIEnv *e, jclass c, jobject b, jfloat p) { apply(e, b, tintr, p); }

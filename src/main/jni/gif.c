/*
 * Native side of com.lanvatro.views.GifJni. giflib reads the whole GIF at open; each decodeFrame
 * lays a frame over the ones before it on an ARGB canvas, as their disposal says, and write copies
 * a region of that canvas into an android.graphics.Bitmap through Bitmap.setPixels.
 * A handle is 1 + the index of the GIF in the table below; 0 means none.
 */
#include <jni.h>
#include <gif_lib.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define MAX_GIFS 256

typedef struct {
    GifFileType *file;
    jint *canvas;   /* SWidth * SHeight ARGB pixels: the frames decoded so far */
    jint *saved;    /* canvas before the last frame, for DISPOSE_PREVIOUS */
    int current;    /* frame last drawn on the canvas, -1 for none */
} Gif;

typedef struct {
    const jbyte *data;
    int length, pos;
} MemSource;

static Gif *gifs[MAX_GIFS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static Gif *get(jint p)
{
    return (p > 0 && p <= MAX_GIFS) ? gifs[p - 1] : NULL;
}

static GraphicsControlBlock control(Gif *g, int frame)
{
    GraphicsControlBlock gcb = { DISPOSAL_UNSPECIFIED, false, 0, NO_TRANSPARENT_COLOR };
    DGifSavedExtensionToGCB(g->file, frame, &gcb);
    return gcb;
}

/* Reads the rest of an opened file and gives it a handle; closes it on any failure. */
static jint add(GifFileType *file)
{
    int i, err, size;
    Gif *g;
    if (file == NULL)
        return 0;
    if (DGifSlurp(file) != GIF_OK || file->ImageCount < 1 || file->SWidth < 1 || file->SHeight < 1) {
        DGifCloseFile(file, &err);
        return 0;
    }
    size = file->SWidth * file->SHeight;
    g = calloc(1, sizeof(Gif));
    g->file = file;
    g->canvas = calloc(size, sizeof(jint));
    g->saved = calloc(size, sizeof(jint));
    g->current = -1;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_GIFS && gifs[i] != NULL; i++)
        ;
    if (i < MAX_GIFS)
        gifs[i] = g;
    pthread_mutex_unlock(&lock);
    if (i == MAX_GIFS) {
        free(g->canvas);
        free(g->saved);
        free(g);
        DGifCloseFile(file, &err);
        return 0;
    }
    return i + 1;
}

static int readMem(GifFileType *file, GifByteType *buf, int n)
{
    MemSource *src = file->UserData;
    if (n > src->length - src->pos)
        n = src->length - src->pos;
    memcpy(buf, src->data + src->pos, n);
    src->pos += n;
    return n;
}

JNIEXPORT jint JNICALL Java_com_lanvatro_views_GifJni_openFile(JNIEnv *env, jclass cls, jstring path)
{
    int err;
    const char *name;
    GifFileType *file;
    if (path == NULL)
        return 0;
    name = (*env)->GetStringUTFChars(env, path, NULL);
    file = DGifOpenFileName(name, &err);
    (*env)->ReleaseStringUTFChars(env, path, name);
    return add(file);
}

JNIEXPORT jint JNICALL Java_com_lanvatro_views_GifJni_openMem(JNIEnv *env, jclass cls, jbyteArray data,
        jint offset, jint length)
{
    int err;
    jint p;
    MemSource src;
    if (data == NULL || offset < 0 || length < 0 || offset + length > (*env)->GetArrayLength(env, data))
        return 0;
    src.data = (*env)->GetByteArrayElements(env, data, NULL);
    src.data += offset;
    src.length = length;
    src.pos = 0;
    p = add(DGifOpen(&src, readMem, &err));
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *) src.data - offset, JNI_ABORT);
    return p;
}

JNIEXPORT void JNICALL Java_com_lanvatro_views_GifJni_close(JNIEnv *env, jclass cls, jint p)
{
    int err;
    Gif *g;
    pthread_mutex_lock(&lock);
    g = get(p);
    if (g != NULL)
        gifs[p - 1] = NULL;
    pthread_mutex_unlock(&lock);
    if (g == NULL)
        return;
    DGifCloseFile(g->file, &err);
    free(g->canvas);
    free(g->saved);
    free(g);
}

JNIEXPORT jint JNICALL Java_com_lanvatro_views_GifJni_width(JNIEnv *env, jclass cls, jint p)
{
    Gif *g = get(p);
    return g ? g->file->SWidth : 0;
}

JNIEXPORT jint JNICALL Java_com_lanvatro_views_GifJni_height(JNIEnv *env, jclass cls, jint p)
{
    Gif *g = get(p);
    return g ? g->file->SHeight : 0;
}

JNIEXPORT jint JNICALL Java_com_lanvatro_views_GifJni_frameCount(JNIEnv *env, jclass cls, jint p)
{
    Gif *g = get(p);
    return g ? g->file->ImageCount : 0;
}

/* giflib reads every frame at open, so the frames read so far are all of them. */
JNIEXPORT jint JNICALL Java_com_lanvatro_views_GifJni_frameCountPartial(JNIEnv *env, jclass cls, jint p)
{
    return Java_com_lanvatro_views_GifJni_frameCount(env, cls, p);
}

/* In milliseconds; the GIF gives hundredths of a second. */
JNIEXPORT jint JNICALL Java_com_lanvatro_views_GifJni_frameDelay(JNIEnv *env, jclass cls, jint p, jint frame)
{
    Gif *g = get(p);
    if (g == NULL || frame < 0 || frame >= g->file->ImageCount)
        return 0;
    return control(g, frame).DelayTime * 10;
}

/* Lays the frame over the canvas; its left and top are never negative (16-bit in the file). */
static void draw(Gif *g, int frame)
{
    SavedImage *image = &g->file->SavedImages[frame];
    GifImageDesc *d = &image->ImageDesc;
    ColorMapObject *map = d->ColorMap ? d->ColorMap : g->file->SColorMap;
    GraphicsControlBlock gcb = control(g, frame);
    int x, y, c, w = g->file->SWidth;
    if (gcb.DisposalMode == DISPOSE_PREVIOUS)
        memcpy(g->saved, g->canvas, w * g->file->SHeight * sizeof(jint));
    for (y = d->Top; map != NULL && y < d->Top + d->Height && y < g->file->SHeight; y++)
        for (x = d->Left; x < d->Left + d->Width && x < w; x++) {
            c = image->RasterBits[(y - d->Top) * d->Width + x - d->Left];
            if (c != gcb.TransparentColor && c < map->ColorCount)
                g->canvas[y * w + x] = 0xff000000 | map->Colors[c].Red << 16 | map->Colors[c].Green << 8
                        | map->Colors[c].Blue;
        }
}

/* Clears the frame's area to transparent, or puts back the canvas from before it. */
static void dispose(Gif *g, int frame)
{
    GifImageDesc *d = &g->file->SavedImages[frame].ImageDesc;
    int x, y, mode = control(g, frame).DisposalMode, w = g->file->SWidth;
    if (mode == DISPOSE_PREVIOUS)
        memcpy(g->canvas, g->saved, w * g->file->SHeight * sizeof(jint));
    for (y = d->Top; mode == DISPOSE_BACKGROUND && y < d->Top + d->Height && y < g->file->SHeight; y++)
        for (x = d->Left; x < d->Left + d->Width && x < w; x++)
            g->canvas[y * w + x] = 0;
}

/* Going back (as when the animation starts over) draws again from an empty canvas. */
JNIEXPORT jboolean JNICALL Java_com_lanvatro_views_GifJni_decodeFrame(JNIEnv *env, jclass cls, jint p, jint frame)
{
    Gif *g = get(p);
    if (g == NULL || frame < 0 || frame >= g->file->ImageCount)
        return JNI_FALSE;
    if (frame <= g->current) {
        memset(g->canvas, 0, g->file->SWidth * g->file->SHeight * sizeof(jint));
        g->current = -1;
    }
    while (g->current < frame) {
        if (g->current >= 0)
            dispose(g, g->current);
        draw(g, ++g->current);
    }
    return JNI_TRUE;
}

/*
 * Copies the gif region of the canvas, scaled to the bmp region by nearest pixel, into the bitmap
 * by setPixels. The only caller (GifNode) asks for no bilinear interpolation, so the flag is unused.
 */
JNIEXPORT void JNICALL Java_com_lanvatro_views_GifJni_write(JNIEnv *env, jclass cls, jint p, jobject bitmap,
        jboolean useBiLinearInterpolation, jint gifLeft, jint gifTop, jint gifWidth, jint gifHeight,
        jint bmpLeft, jint bmpTop, jint bmpWidth, jint bmpHeight)
{
    Gif *g = get(p);
    jintArray array;
    jint *pixels;
    jmethodID setPixels;
    int x, y;
    if (g == NULL || bitmap == NULL || gifWidth <= 0 || gifHeight <= 0 || bmpWidth <= 0 || bmpHeight <= 0)
        return;
    pixels = malloc(bmpWidth * bmpHeight * sizeof(jint));
    for (y = 0; y < bmpHeight; y++)
        for (x = 0; x < bmpWidth; x++)
            pixels[y * bmpWidth + x] = g->canvas[(gifTop + y * gifHeight / bmpHeight) * g->file->SWidth
                    + gifLeft + x * gifWidth / bmpWidth];
    array = (*env)->NewIntArray(env, bmpWidth * bmpHeight);
    (*env)->SetIntArrayRegion(env, array, 0, bmpWidth * bmpHeight, pixels);
    free(pixels);
    setPixels = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, bmpWidth, bmpLeft, bmpTop, bmpWidth, bmpHeight);
    (*env)->DeleteLocalRef(env, array);
}

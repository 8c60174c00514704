/*
 * Declares the native functions behind Gif. Each image is addressed by the int handle that
 * openFile or openMem returns.
 */
package com.lanvatro.views;

import android.graphics.Bitmap;

public class GifJni
{
    
    static {
        // Loads the native gif library when the class is first used, before any of the methods
        // below can run.
        System.loadLibrary("gif");
    }
    
    public static native void close(int p);
    
    public static native boolean decodeFrame(int p, int frame);
    
    public static native int frameCount(int p);
    
    public static native int frameCountPartial(int p);
    
    public static native int frameDelay(int p, int frame);
    
    public static native int height(int p);
    
    public static native int openFile(String path);
    
    public static native int openMem(byte[] data, int offset, int length);
    
    public static native int width(int p);
    
    public static native void write(int p, Bitmap bitmap, boolean useBiLinearInterpolation,
            int gifLeft, int gifTop, int gifWidth, int gifHeight,
            int bmpLeft, int bmpTop, int bmpWidth, int bmpHeight);
    
}

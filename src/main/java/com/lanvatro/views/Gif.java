/*
 * Wraps a native GIF decoder handle that a constructor opens from a file or from a byte range. A
 * zero handle marks a failed open, and the image then reports zero size and no frames. Width,
 * height, frame count and per-frame delays are read once at construction. decodeFrame and write
 * then copy a frame into a Bitmap region, and dispose or finalize releases the handle.
 */
package com.lanvatro.views;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Gif
{
    /**
     * Native handle, 0 when opening failed or after dispose().
     */
    private int ptr;
    
    private final int w, h, frameCount;
    /**
     * Cached at construction, so a frame index must lie in 0..frameCount-1.
     */
    private final int[] frameDelay;
    
    public Gif(String path)
    {
        this(GifJni.openFile(path));
    }
    
    public Gif(byte[] data, int offset, int length)
    {
        this(GifJni.openMem(data, offset, length));
    }
    
    private Gif(int ptr)
    {
        this.ptr = ptr;
        if (this.ptr != 0) {
            w = GifJni.width(ptr);
            h = GifJni.height(ptr);
            frameCount = GifJni.frameCount(ptr);
            frameDelay = new int[frameCount];
            for (int i = 0; i < frameCount; ++i) {
                frameDelay[i] = GifJni.frameDelay(ptr, i);
            }
        }
        else {
            w = h = frameCount = 0;
            frameDelay = new int[0];
        }
    }
    
    public void dispose()
    {
        GifJni.close(ptr);
        // Zeroing the handle makes valid() false and keeps finalize from closing it a second time.
        // The cached size and delays remain.
        ptr = 0;
    }
    
    @Override
    protected void finalize()
            throws Throwable
    {
        super.finalize();
        
        if (ptr != 0) {
            GifJni.close(ptr);
        }
    }
    
    public boolean valid()
    {
        return (ptr != 0);
    }
    
    public int getWidth()
    {
        return w;
    }
    
    public int getHeight()
    {
        return h;
    }
    
    public int getFrameCount()
    {
        return frameCount;
    }
    
    public int getFrameCountPartial()
    {
        // Asked of the native side on every call, unlike getFrameCount, which is cached.
        return GifJni.frameCountPartial(ptr);
    }
    
    public int getFrameDelay(int frame)
    {
        return frameDelay[frame];
    }
    
    public boolean decodeFrame(int frame)
    {
        return GifJni.decodeFrame(ptr, frame);
    }
    
    /**
     * Changes the caller's Rect in place and clamps it to 0..w and 0..h. For a 100-pixel-wide
     * image, a right edge of 150 becomes 100.
     */
    private void limit(Rect rect, int w, int h)
    {
        if (rect.top < 0) {
            rect.top = 0;
        }
        // Rect right and bottom are exclusive, so clamping to h rather than h-1 keeps the last
        // row.
        if (rect.bottom >= h) {
            rect.bottom = h;
        }
        if (rect.left < 0) {
            rect.left = 0;
        }
        if (rect.right >= w) {
            rect.right = w;
        }
    }
    
    public void write(Bitmap bitmap, boolean useBiLinearInterpolation, Rect gif, Rect bmp)
    {
        // Does nothing if any argument is null. Both rectangles are clamped in place, which
        // changes the caller's Rect objects.
        if (bitmap != null && gif != null && bmp != null) {
            limit(gif, w, h);
            limit(bmp, bitmap.getWidth(), bitmap.getHeight());
            GifJni.write(ptr, bitmap, useBiLinearInterpolation,
                    gif.left, gif.top, gif.width(), gif.height(),
                    bmp.left, bmp.top, bmp.width(), bmp.height());
        }
    }
    
}

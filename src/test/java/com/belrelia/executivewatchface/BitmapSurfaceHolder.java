/*
 * A SurfaceHolder whose canvas is a fixed Bitmap: every lock hands back the same canvas, every
 * post counts one frame, the surface frame is the bitmap's size, and the callback and format
 * methods do nothing.
 */
package com.belrelia.executivewatchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/** The host's side of the surface: lockCanvas() draws into a Bitmap, which Robolectric's holder does not give. */
class BitmapSurfaceHolder implements SurfaceHolder {
    final Bitmap bitmap;
    final Canvas canvas;
    /**
     * Counts unlockCanvasAndPost calls, one per posted frame; tests compare it before and after
     * idling.
     */
    int frames;

    BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    BitmapSurfaceHolder(Bitmap bitmap, Canvas canvas) {
        this.bitmap = bitmap;
        this.canvas = canvas;
    }

    /**
     * Both locks return the same canvas and ignore the dirty rect, so each frame paints over the
     * previous frame's pixels.
     */
    @Override public Canvas lockCanvas() { return canvas; }
    @Override public Canvas lockCanvas(Rect dirty) { return canvas; }
    @Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    @Override public Surface getSurface() { return null; }
    @Override public boolean isCreating() { return false; }
    @Override public void addCallback(Callback callback) { }
    @Override public void removeCallback(Callback callback) { }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { }
    @Override public void setKeepScreenOn(boolean screenOn) { }
}

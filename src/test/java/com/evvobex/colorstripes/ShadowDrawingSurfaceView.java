package com.evvobex.colorstripes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the window system's part for a SurfaceView: its holder draws into a bitmap, and create()
 * reports the surface as created and sized, as a device does once the window is shown.
 */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {
    /**
     * The surface size in every test; drawnPixels uses bitmaps of the same size.
     */
    public static final int WIDTH = 320;
    public static final int HEIGHT = 470;

    private final DrawingHolder holder = new DrawingHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static class DrawingHolder extends FakeSurfaceHolder {
        private final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // The dirty rect is ignored; every lock draws on the whole shared bitmap.
            return new Canvas(bitmap);
        }

        public void create() {
            // Created is reported before changed, the order a device uses.
            for (SurfaceHolder.Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
            }
        }
    }
}

/*
 * Stand-in for the Wear support library's CanvasWatchFaceService, which no registry here serves.
 * Written from this project's callers: Wear OS, the host, creates the service, takes its engine and
 * drives it through these callbacks; invalidate() draws one frame on the engine's surface.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.complications.ComplicationData;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public class Engine extends WallpaperService.Engine {
        private SurfaceHolder surfaceHolder;
        private boolean visible;
        private boolean inAmbientMode;
        private WatchFaceStyle watchFaceStyle;
        private int[] activeComplicationIds = {};

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            surfaceHolder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            surfaceHolder = holder;
        }

        /** The host reads the style to lay out its own UI around the face. */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            // Only stored and never read in this stub, whereas the library hands the style to the
            // system.
            this.watchFaceStyle = watchFaceStyle;
        }

        /** The ids of the slots for which the host sends data to onComplicationDataUpdate. */
        public void setActiveComplications(int... complicationIds) {
            // Only copied, and this stub never calls onComplicationDataUpdate, unlike the library,
            // which registers these ids with the system.
            activeComplicationIds = complicationIds.clone();
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            this.inAmbientMode = inAmbientMode;
        }

        @Override
        public boolean isInAmbientMode() {
            return inAmbientMode;
        }

        /** The framework's own flag is set only by the system's window session, so it is kept here. */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Draws one frame: onDraw on the surface's canvas, which is then posted to the screen. */
        public void invalidate() {
            // Draws at once on the calling thread, unlike the Wear library, whose invalidate only
            // schedules a later onDraw.
            Canvas canvas = surfaceHolder == null ? null : surfaceHolder.lockCanvas();
            if (canvas == null) {
                return;
            }
            try {
                onDraw(canvas, surfaceHolder.getSurfaceFrame());
            } finally {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}

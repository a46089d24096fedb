/*
 * Renders the real face once under Robolectric and saves PNGs of it and of the settings screen.
 * The engine is driven in the host's order, and slots 0 to 2 get sample data: a ranged value, text
 * with a title, and an icon. The main looper is then idled so the face's loop draws. After that,
 * ambient mode is switched on, and the config activity is laid out and drawn into its own bitmap.
 */
package com.belrelia.executivewatchface;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.complications.ComplicationData;
import android.view.View;
import android.view.WindowInsets;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Does the watch-face system's part, as Wear OS would, and writes what the face shows to
 * target/watchface.png, target/watchface-ambient.png and target/config.png.
 * Run it with: mvn test -Dtest=WatchFaceExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w200dp-h200dp-round-watch-xhdpi")
public class WatchFaceExample {

    @Test
    public void showWatchFace() throws IOException {
        // The face reads Robolectric's clock: set it to the time now.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());

        AnalogWatchFaceService service = Robolectric.setupService(AnalogWatchFaceService.class);
        AnalogWatchFaceService.Engine engine = service.onCreateEngine();
        // 400 px matches the qualifiers: 200 dp at xhdpi's two pixels per dp.
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(400, 400);
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 400, 400);
        // The insets say the screen is round, as the qualifiers do.
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        engine.onPropertiesChanged(new Bundle());
        engine.onVisibilityChanged(true);

        engine.onComplicationDataUpdate(0, new ComplicationData.Builder(ComplicationData.TYPE_RANGED_VALUE)
                .setValue(70).setMinValue(0).setMaxValue(100).setShortText("70%").build());
        engine.onComplicationDataUpdate(1, new ComplicationData.Builder(ComplicationData.TYPE_SHORT_TEXT)
                .setShortText("15").setShortTitle("DEC").build());
        engine.onComplicationDataUpdate(2, new ComplicationData.Builder(ComplicationData.TYPE_ICON)
                .setIcon(Icon.createWithResource(service, R.drawable.minutepin)).build());

        // The face's own 17 ms redraws run for half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        write(holder.bitmap, "target/watchface.png");

        // No idle follows, so the ambient PNG holds whatever the mode change drew, or else the
        // last interactive frame.
        engine.onAmbientModeChanged(true);
        write(holder.bitmap, "target/watchface-ambient.png");

        // Built like the picker's launch intent; buildActivity only hands it to the activity, and
        // nothing resolves it.
        Intent picker = new Intent("com.belrelia.executivewatchface.CONFIG")
                .addCategory("com.google.android.wearable.watchface.category.WEARABLE_CONFIGURATION");
        View screen = Robolectric.buildActivity(DigitalWatchFaceWearableConfigActivity.class, picker)
                .setup().get().getWindow().getDecorView();
        // setup() has run create, start, resume and layout, so the decor view has its screen size
        // here.
        Bitmap config = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(config));
        write(config, "target/config.png");
    }

    private static void write(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 is ignored. The relative path needs target/
            // to exist in the working directory, or FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}

/*
 * Drives AnalogWatchFaceService under Robolectric and checks what its engine draws. startFace
 * wires a 400 px holder backed by a bitmap, whose canvas records each bitmap and text call.
 * frame() forces one tick and returns that record, while colorAt and countPixels read the
 * resulting pixels. The fake clock set by setTime decides the hands and the digital text. Idling
 * the main looper runs the face's own redraw loop, which the holder's posted-frame count measures.
 */
package com.belrelia.executivewatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.watchface.CanvasWatchFaceService;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The face as Wear OS drives it: service, engine, surface, visibility, then the host's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AnalogWatchFaceServiceTest {

    /**
     * Surface width and height in pixels; the pixel helpers centre on SIZE / 2, that is (200,
     * 200).
     */
    private static final int SIZE = 400;
    // The slots' bounds on a 400 px face: left, bottom and right.
    private static final Rect[] SLOTS = {
            new Rect(36, 164, 108, 236), new Rect(164, 292, 236, 364), new Rect(292, 164, 364, 236)};

    /** Draws for real and records the bitmaps and texts of each call, in order. */
    static class RecordingCanvas extends Canvas {
        /**
         * Only the two drawBitmap overloads and drawText are recorded; ovals, arcs and other draw
         * calls still land in the bitmap but not in this list.
         */
        final List<Object> drawn = new ArrayList<>();

        RecordingCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            drawn.add(bitmap);
            super.drawBitmap(bitmap, left, top, paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            drawn.add(bitmap);
            super.drawBitmap(bitmap, matrix, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AnalogWatchFaceService service;
    private AnalogWatchFaceService.Engine engine;
    private RecordingCanvas canvas;
    private BitmapSurfaceHolder holder;

    @Before
    public void setUp() {
        // A UTC default zone makes setTime's UTC instants read as the same wall-clock time. The
        // static toggles are reset because they persist across tests and some tests change them.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        AnalogWatchFaceService.hourToggle = false;
        AnalogWatchFaceService.showTimeToggle = true;
    }

    private static void setTime(int day, int hour, int minute, int second) {
        // Example: setTime(15, 3, 0, 30) sets Robolectric's clock to 03:00:30 UTC on that day,
        // which the face draws as "3:00" by default.
        SystemClock.setCurrentTimeMillis(
                LocalDateTime.of(2026, 12, day, hour, minute, second).toInstant(ZoneOffset.UTC).toEpochMilli());
    }

    private void startFace(Bundle properties) {
        // The order follows the host: create the engine, attach and size the surface, deliver the
        // properties, then make the face visible. Later tests rely on visibility having started
        // the redraw loop and the time-zone receiver.
        service = Robolectric.setupService(AnalogWatchFaceService.class);
        engine = service.onCreateEngine();
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        canvas = new RecordingCanvas(bitmap);
        // The holder shares the bitmap and the recording canvas, so lockCanvas() hands the engine
        // the canvas that records.
        holder = new BitmapSurfaceHolder(bitmap, canvas);
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, SIZE, SIZE);
        engine.onPropertiesChanged(properties);
        engine.onVisibilityChanged(true);
    }

    /** One frame, as the host's time tick draws it: what it drew, in order. */
    private List<Object> frame() {
        // Cleared first so only this tick's calls come back; the copy survives the next frame()'s
        // clear. The assertions rely on onTimeTick drawing before it returns.
        canvas.drawn.clear();
        engine.onTimeTick();
        return new ArrayList<>(canvas.drawn);
    }

    private String timeText() {
        // Takes the first text drawn. When complication text is on screen, as in the ambient frame
        // where "42" comes before "3:00", this returns the complication's text instead.
        for (Object drawn : frame()) {
            if (drawn instanceof String) {
                return (String) drawn;
            }
        }
        return null;
    }

    private static void idle(int millis) {
        // Advances the paused main looper's clock and runs every message due in that time,
        // including the face's redraws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The colour at a distance from the centre, in a direction measured clockwise from 12. */
    private int colorAt(double degrees, int radius) {
        // Example: colorAt(90, 70) reads pixel (270, 200), and colorAt(180, 140) reads (200, 340),
        // since y grows downward.
        double angle = Math.toRadians(degrees);
        return holder.bitmap.getPixel((int) Math.round(SIZE / 2 + radius * Math.sin(angle)),
                (int) Math.round(SIZE / 2 - radius * Math.cos(angle)));
    }

    private int countPixels(Rect area, int color) {
        int count = 0;
        // Right and bottom are exclusive, so a 72 px slot gives 72 × 72 = 5184 pixels checked.
        for (int x = area.left; x < area.right; x++) {
            for (int y = area.top; y < area.bottom; y++) {
                count += holder.bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    private static ComplicationData.Builder data(int type) {
        return new ComplicationData.Builder(type).setShortText("42");
    }

    @Test
    public void interactiveFrameDrawsEveryLayerScaledToTheSurface() {
        setTime(15, 3, 0, 30);
        startFace(new Bundle());

        List<Object> drawn = frame();
        // Expected draw order, back to front: background, digital time, hour hand, minute hand and
        // its pin, second hand and its pin.
        assertEquals(Arrays.asList(engine.mBackgroundScaledBitmap, "3:00", engine.mHourScaledBitmap,
                engine.mMinuteScaledBitmap, engine.minutePinScaled, engine.mSecondScaledBitmap,
                engine.secondPinScaled), drawn);
        assertEquals(SIZE, engine.mBackgroundScaledBitmap.getWidth());
        assertEquals(SIZE, engine.mBackgroundScaledBitmap.getHeight());
        assertEquals(24, engine.mHourScaledBitmap.getWidth());
        assertEquals(SIZE, engine.mHourScaledBitmap.getHeight());
        assertEquals(24, engine.secondPinScaled.getHeight());
        // 3:00:30 puts the hour hand at 3, the minute hand just past 12 and the second hand at 6.
        assertEquals(Color.rgb(0xD9, 0xA5, 0x20), colorAt(90, 70));
        assertEquals(Color.rgb(0x9F, 0xC3, 0xE6), colorAt(3, 140));
        assertEquals(Color.rgb(0xE5, 0x39, 0x35), colorAt(180, 140));
        // Half a degree a minute, so 30 s past 3 turns the hour hand a quarter of a degree.
        float[] hour = new float[9];
        engine.hourMatrix.getValues(hour);
        // For a pure rotation by θ, the matrix holds sin θ at MSKEW_Y and cos θ at MSCALE_X, so
        // atan2 recovers θ: 3 × 30 + 0.25 = 90.25 degrees.
        assertEquals(90.25, Math.toDegrees(Math.atan2(hour[Matrix.MSKEW_Y], hour[Matrix.MSCALE_X])), 0.001);
    }

    @Test
    public void redrawsOnThe17msGridWhileVisibleOnly() {
        startFace(new Bundle());
        int before = holder.frames;
        idle(170);
        // 170 ms at one redraw per 17 ms is 10 frames; 11 is allowed for where the first redraw
        // falls against the start of the window.
        assertTrue(holder.frames - before >= 10 && holder.frames - before <= 11);

        engine.onVisibilityChanged(false);
        before = holder.frames;
        idle(170);
        assertEquals(before, holder.frames);

        // The face is made visible again before onDestroy, so the test shows that destroy itself
        // stops the loop and drops the time-zone receiver.
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        before = holder.frames;
        idle(170);
        assertEquals(before, holder.frames);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED)).isEmpty());
    }

    @Test
    public void digitalTimeFollowsTheFormatAndTheShowSwitch() {
        // hh:mm, then the 12-hour and the 24-hour text.
        String[][] cases = {{"0:00", "12:00", "00:00"}, {"7:05", "7:05", "07:05"},
                {"12:30", "12:30", "12:30"}, {"13:05", "1:05", "13:05"}};
        startFace(new Bundle());
        for (String[] row : cases) {
            String[] hhmm = row[0].split(":");
            setTime(16, Integer.parseInt(hhmm[0]), Integer.parseInt(hhmm[1]), 0);
            // hourToggle false gives 12-hour text without a leading zero, with midnight as
            // "12:00"; true gives 24-hour text padded to two digits, as in "07:05".
            AnalogWatchFaceService.hourToggle = false;
            assertEquals(row[1], timeText());
            AnalogWatchFaceService.hourToggle = true;
            assertEquals(row[2], timeText());
        }
        AnalogWatchFaceService.showTimeToggle = false;
        assertNull(timeText());
    }

    @Test
    public void newEngineReadsTheStoredSwitches() {
        // commit() writes synchronously, so the engine created below sees the value. The static
        // field is set against the stored value to show that the engine takes the stored one,
        // giving the 24-hour "13:05".
        app.getSharedPreferences("watchPrefs", 0).edit()
                .putBoolean("hourToggle", true).putBoolean("showTimeToggle", true).commit();
        AnalogWatchFaceService.showTimeToggle = false;
        setTime(17, 13, 5, 0);
        startFace(new Bundle());
        assertEquals("13:05", timeText());
    }

    @Test
    public void ambientDrawsAmbientLayersAndPausesTheLoop() {
        setTime(18, 3, 0, 0);
        startFace(new Bundle());
        // A value of 100 out of a max of 100 gives the ranged arc a full 360° sweep, so slot 0's
        // ring is entirely the primary ranged colour. By the counts below, that colour is cream
        // while interactive and white in ambient.
        engine.onComplicationDataUpdate(0, data(ComplicationData.TYPE_RANGED_VALUE)
                .setValue(100).setMaxValue(100).build());
        int cream = Color.rgb(239, 232, 208);
        assertTrue(countPixels(SLOTS[0], cream) > 0);
        assertEquals(0, countPixels(SLOTS[0], Color.WHITE));

        engine.onAmbientModeChanged(true);
        // The ambient frame has no second hand and no pins, and it includes the complication's
        // "42" drawn as text.
        assertEquals(Arrays.asList(engine.ambientFaceScaled, "42", "3:00", engine.hourAmbientScaled,
                engine.minuteAmbientScaled), frame());
        assertTrue(countPixels(SLOTS[0], Color.WHITE) > 0);
        assertEquals(0, countPixels(SLOTS[0], cream));
        int before = holder.frames;
        idle(170);
        // Ambient mode stops the 17 ms loop; leaving it restarts the loop, which is checked below.
        assertEquals(before, holder.frames);

        engine.onAmbientModeChanged(false);
        idle(170);
        assertTrue(holder.frames - before >= 10);
    }

    @Test
    public void lowBitAmbientTurnsAntiAliasingOffOnlyWhileAmbient() {
        Bundle lowBit = new Bundle();
        lowBit.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        startFace(lowBit);
        engine.onAmbientModeChanged(true);
        assertFalse(engine.mHourPaint.isAntiAlias());
        assertFalse(engine.mMinutePaint.isAntiAlias());
        engine.onAmbientModeChanged(false);
        assertTrue(engine.mHourPaint.isAntiAlias());

        startFace(new Bundle());
        engine.onAmbientModeChanged(true);
        assertTrue(engine.mHourPaint.isAntiAlias());
    }

    @Test
    public void complicationDataDrawsInsideItsSlot() {
        setTime(19, 3, 0, 0);
        startFace(new Bundle());
        for (int id = 0; id < SLOTS.length; id++) {
            int[] before = new int[SIZE * SIZE];
            int[] after = new int[SIZE * SIZE];
            // Draw once first so the baseline already holds the earlier slots' data; only this
            // slot's change then differs.
            frame();
            holder.bitmap.getPixels(before, 0, SIZE, 0, 0, SIZE, SIZE);
            // No frame() follows, so this requires the data update itself to redraw. A value of 30
            // out of 100 gives a 108° arc.
            engine.onComplicationDataUpdate(id, data(ComplicationData.TYPE_RANGED_VALUE)
                    .setValue(30).setMaxValue(100).build());
            holder.bitmap.getPixels(after, 0, SIZE, 0, 0, SIZE, SIZE);
            Rect changed = new Rect();
            for (int i = 0; i < before.length; i++) {
                if (before[i] != after[i]) {
                    // Grows the box to cover each changed pixel; index i sits at x = i % SIZE, y =
                    // i / SIZE.
                    changed.union(i % SIZE, i / SIZE, i % SIZE + 1, i / SIZE + 1);
                }
            }
            assertFalse("slot " + id, changed.isEmpty());
            assertTrue("slot " + id + " drew in " + changed, SLOTS[id].contains(changed));
        }
    }

    @Test
    public void tapSendsTheSlotsActionOrAsksForPermission() {
        startFace(new Bundle());
        PendingIntent action = PendingIntent.getBroadcast(app, 0, new Intent("tapped"), PendingIntent.FLAG_IMMUTABLE);
        engine.onComplicationDataUpdate(0, data(ComplicationData.TYPE_SHORT_TEXT).setTapAction(action).build());
        engine.onComplicationDataUpdate(2, data(ComplicationData.TYPE_NO_PERMISSION).build());

        // (72, 200) is the centre of the left slot, 36..108 by 164..236. Its active tap action
        // must fire, and no activity may start.
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 72, 200, 0);
        assertEquals("tapped", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        // (328, 200) is the centre of the right slot, whose no-permission data must ask the host
        // for the permission on behalf of this face.
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 328, 200, 0);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(ComplicationHelperActivity.ACTION_PERMISSION_REQUEST, request.getAction());
        assertEquals(new ComponentName(app, AnalogWatchFaceService.class),
                request.getParcelableExtra(ComplicationHelperActivity.EXTRA_WATCH_FACE));
    }

    @Test
    public void tapsOnNoActiveSlotDoNothing() {
        startFace(new Bundle());
        PendingIntent action = PendingIntent.getBroadcast(app, 0, new Intent("tapped"), PendingIntent.FLAG_IMMUTABLE);
        // Slot 2 holds a live tap action, so the TOUCH tap on it below shows that only TAP taps
        // fire.
        engine.onComplicationDataUpdate(2, data(ComplicationData.TYPE_SHORT_TEXT).setTapAction(action).build());
        // The end time of 1 ms in the third sample makes isActive false for any later clock, so
        // that data counts as expired; the other two are empty and not-configured.
        ComplicationData[] inactive = {
                data(ComplicationData.TYPE_EMPTY).setTapAction(action).build(),
                data(ComplicationData.TYPE_NOT_CONFIGURED).setTapAction(action).build(),
                data(ComplicationData.TYPE_SHORT_TEXT).setTapAction(action).setEndTime(1).build()};
        for (ComplicationData data : inactive) {
            engine.onComplicationDataUpdate(0, data);
            engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 72, 200, 0);
        }
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 200, 328, 0); // no data
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TAP, 200, 200, 0); // outside the slots
        engine.onTapCommand(CanvasWatchFaceService.TAP_TYPE_TOUCH, 328, 200, 0);

        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void timeZoneBroadcastMovesTheFaceWhileVisible() {
        setTime(20, 12, 0, 0);
        startFace(new Bundle());
        // 12:00 UTC in Asia/Tokyo, nine hours ahead, is 21:00, shown in 12-hour text as "9:00".
        Intent zoneChanged = new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo");
        app.sendBroadcast(zoneChanged);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9:00", timeText());

        engine.onVisibilityChanged(false);
        assertTrue(shadowOf(app).getReceiversForIntent(zoneChanged).isEmpty());
    }
}

/*
 * Draws an analog watch face from bitmap assets, with hour and minute hands, a smoothly sweeping
 * second hand, an optional digital time readout and three complication slots. The framework gets
 * an Engine through onCreateEngine. Its onCreate loads settings, bitmaps and paints and builds one
 * ComplicationDrawable per slot, and onSurfaceChanged sizes the slots to the screen. onDraw
 * rescales cached bitmaps when the bounds change and paints every layer. While visible and
 * interactive, a Handler message loop redraws about every 17 ms; in ambient mode redraws come from
 * onTimeTick and data updates. Static toggles loaded from shared preferences steer the digital
 * time, and static helpers map configuration locations to slot ids and supported types.
 */
package com.belrelia.executivewatchface;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.rendering.ComplicationDrawable;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.appbrain.AppBrain;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Analog watch face with a smoothly moving second hand. In ambient mode, the second hand isn't
 * shown. On devices with low-bit ambient mode, the hands are drawn without anti-aliasing in ambient
 * mode.
 */
public class AnalogWatchFaceService extends CanvasWatchFaceService {

    /**
     * The service instance kept as a Context and passed to AppBrain.init when the engine becomes
     * visible or changes ambient mode.
     */
    Context context = this;

    /**
     * When true, the digital time uses 24-hour form with a leading zero, so hour 7 shows as "07".
     * When false, hours above 12 are reduced by 12 and hour 0 shows as "12". Because it is static,
     * every engine shares it, and initializeSettings overwrites it from preferences.
     */
    public static boolean hourToggle;
    /**
     * When false, onDraw skips the digital time readout entirely. The default here is true, and
     * initializeSettings overwrites it from preferences when an engine is created.
     */
    public static boolean showTimeToggle = true; // used for time shown

    /**
     * Owns all bitmaps, paints, the redraw timer and the time-zone receiver, and turns framework
     * callbacks into redraws of the canvas.
     */
    public class Engine extends CanvasWatchFaceService.Engine {
        /**
         * Hand transforms are rebuilt in every onDraw from the current time, so they carry no
         * state from one frame to the next.
         */
        Matrix minuteMatrix;
        Matrix hourMatrix;
        Matrix secondMatrix;

        /**
         * Source bitmaps are decoded once in onCreate. onDraw never draws these directly; it
         * scales them into the matching Scaled fields.
         */
        Bitmap ambientFace;
        Bitmap minuteAmbient;
        Bitmap hourAmbient;
        Bitmap mBackgroundBitmap;
        Bitmap mHourBitmap;
        Bitmap mMinuteBitmap;
        Bitmap mSecondBitmap;
        Bitmap minutePin;

        /**
         * Per-size cache of the sources. Each bitmap is recreated only when its width or height
         * differs from what the current bounds need, so a steady screen size costs no rescaling
         * per frame.
         */
        Bitmap mBackgroundScaledBitmap;
        Bitmap mHourScaledBitmap;
        Bitmap mMinuteScaledBitmap;
        Bitmap mSecondScaledBitmap;

        Bitmap ambientFaceScaled;
        Bitmap minuteAmbientScaled;
        Bitmap hourAmbientScaled;
        Bitmap secondPin;
        Bitmap secondPinScaled;
        Bitmap minutePinScaled;

        /**
         * setfil clears no flags and adds FILTER_BITMAP_FLAG, so rotated hand bitmaps are
         * smoothed; remfil removes that flag again. onDraw installs setfil first and remfil last.
         */
        PaintFlagsDrawFilter setfil;
        PaintFlagsDrawFilter remfil;

        private static final String PREFS_NAME="watchPrefs";
        private SharedPreferences settings;

        /**
         * Mirrors the hourToggle value loaded from preferences.
         */
        private boolean is24H=false;

        /**
         * Surface size used to place complications and size their borders. The 300 defaults apply
         * until onSurfaceChanged stores the real values; onDraw uses the bounds it is given
         * instead.
         */
        private int width=300;
        private int height=300;

        boolean ambient=false;

        /**
         * Paints used for the bitmap draws; in low-bit ambient mode their anti-aliasing is
         * switched off.
         */
        Paint mHourPaint;
        Paint mMinutePaint;
        private Paint mSecondPaint;
        private Paint textPaint;
        private Paint timePaint;
        /**
         * White paint for the digital time in ambient mode, used in place of the cream timePaint.
         */
        private Paint ambientTimePaint;

        /**
         * Last data received per complication id, looked up when a tap arrives so the tap can fire
         * that complication's action.
         */
        private SparseArray<ComplicationData> mActiveComplicationDataSparseArray;
        /**
         * The drawable for each complication id, used for drawing, for its bounds and for hit
         * tests.
         */
        private SparseArray<ComplicationDrawable> mComplicationDrawableSparseArray;

        /* Handler to redraw the face about every 17 ms in interactive mode. */
        int millis;
        /**
         * Each MSG_UPDATE_TIME message triggers a redraw and, while shouldTimerBeRunning holds,
         * schedules the next one, so the loop stops by itself once the face is hidden or ambient.
         * Other message codes are ignored.
         */
        final Handler mUpdateTimeHandler = new Handler() {

            @Override
            public void handleMessage(Message message) {
                if(message.what==MSG_UPDATE_TIME) {
                    invalidate();
                    if (shouldTimerBeRunning()) {
                        long timeMs = System.currentTimeMillis();
                        // Delay to the next multiple of 17 ms of wall time, between 1 and 17 ms.
                        // When timeMs % 17 is 5, the next message comes 12 ms later, so frames
                        // stay on a fixed grid rather than drifting by the time spent handling
                        // each message.
                        long delayMs = 17 - (timeMs % 17);
                        mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                    }
                }
            }
        };
        /**
         * Wall-clock milliseconds of the latest draw or time-zone change.
         */
        long time;

        /**
         * Calendar fields read by onDraw. They are set from the clock every frame and moved to a
         * new zone by the receiver or when the face becomes visible.
         */
        Time mTime;
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // clear switches mTime to the zone named in the broadcast extra, and setToNow then
                // refills the fields, so the next frame shows local time in the new zone.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
                time = System.currentTimeMillis();
            }
        };
        /**
         * Guards registerReceiver and unregisterReceiver so the receiver is registered at most
         * once and is never unregistered while unregistered, which Context.unregisterReceiver
         * rejects with an exception.
         */
        private boolean mRegisteredTimeZoneReceiver = false;


        /**
         * Read from the device properties; when true, onAmbientModeChanged turns anti-aliasing off
         * while ambient.
         */
        boolean mLowBitAmbient;
        private boolean mBurnInProtection;
        private boolean mIsRound;
        private int mChinSize;

        /**
         * The only message code that drives the redraw loop. updateTimer removes pending copies
         * before posting, so only one chain of messages runs.
         */
        static final int MSG_UPDATE_TIME = 0;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Settings load first so the static toggles are in place before any frame is drawn.
            initializeSettings();

            // Tap events are accepted so onTapCommand receives TAP_TYPE_TAP for complications. The
            // system time is hidden because the face draws its own digital time.
            setWatchFaceStyle(new WatchFaceStyle.Builder(AnalogWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setAcceptsTapEvents(true)
                    .build());

            setfil= new PaintFlagsDrawFilter(0,Paint.FILTER_BITMAP_FLAG);
            remfil = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

            Resources resources = AnalogWatchFaceService.this.getResources();
            // Each resource is cast to BitmapDrawable; a drawable of any other kind would throw
            // ClassCastException here.
            Drawable backgroundDrawable = resources.getDrawable(R.drawable.face);
            mBackgroundBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();

            Drawable hourHandDrawable = resources.getDrawable(R.drawable.hour);
            mHourBitmap = ((BitmapDrawable) hourHandDrawable).getBitmap();
            Drawable minuteHandDrawable = resources.getDrawable(R.drawable.minute);
            mMinuteBitmap = ((BitmapDrawable) minuteHandDrawable).getBitmap();
            Drawable secondHandDrawable = resources.getDrawable(R.drawable.second);
            mSecondBitmap = ((BitmapDrawable) secondHandDrawable).getBitmap();

            Drawable ambientFaceDrawable=resources.getDrawable(R.drawable.ambientface);
            ambientFace=((BitmapDrawable) ambientFaceDrawable).getBitmap();
            Drawable minuteAmbientHandDrawable=resources.getDrawable(R.drawable.minuteambient);
            minuteAmbient=((BitmapDrawable) minuteAmbientHandDrawable).getBitmap();
            Drawable hourAmbientHandDrawable=resources.getDrawable(R.drawable.hourambient);
            hourAmbient=((BitmapDrawable) hourAmbientHandDrawable).getBitmap();

            Drawable minutePinDrawable=resources.getDrawable(R.drawable.minutepin);
            minutePin=((BitmapDrawable) minutePinDrawable).getBitmap();
            Drawable secondPinDrawable=resources.getDrawable(R.drawable.secondpin);
            secondPin=((BitmapDrawable) secondPinDrawable).getBitmap();

            // setFlags replaces all existing flags, leaving only anti-aliasing on these paints.
            mHourPaint = new Paint();
            mHourPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mMinutePaint = new Paint();
            mMinutePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mSecondPaint = new Paint();
            mSecondPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            textPaint=new Paint();
            textPaint.setARGB(255,0,0,0);
            textPaint.setTextSize(14);
            textPaint.setAntiAlias(true);

            timePaint=new Paint();
            // A size of 20 holds only until onSurfaceChanged rescales it to the screen width.
            timePaint.setARGB(255, 239, 232, 208);
            timePaint.setTextSize(20);
            timePaint.setAntiAlias(true);

            ambientTimePaint=new Paint();
            ambientTimePaint.setARGB(255, 255, 255, 255);
            ambientTimePaint.setTextSize(20);
            ambientTimePaint.setAntiAlias(true);



            mTime = new Time();
            // Must exist before initializeComplications, which appends one Paint per slot to it.
            complicationPaintList = new ArrayList<>();
            initializeComplications();
        }

        /**
         * Builds one ComplicationDrawable per id in COMPLICATION_IDS, keys each one by its id, and
         * registers the ids with setActiveComplications so the system starts sending data through
         * onComplicationDataUpdate. Bounds and colours are applied later by onSurfaceChanged and
         * updateComplicationColor.
         */
        private void initializeComplications() {
            Log.d("COMPLICATIONS", "initializeComplications()");
            mActiveComplicationDataSparseArray = new SparseArray<>(COMPLICATION_IDS.length);
            complicationDrawables = new ArrayList<>();

            for(int i = 0; i < COMPLICATION_IDS.length; i++) {
                ComplicationDrawable complicationDrawable = new ComplicationDrawable(AnalogWatchFaceService.this);
                complicationDrawable.setContext(getApplicationContext());

                complicationDrawables.add(complicationDrawable);
                Paint paint=new Paint();
                complicationPaintList.add(paint);
            }

            mComplicationDrawableSparseArray = new SparseArray<>(COMPLICATION_IDS.length);
            // Drawables are paired with ids by list position, which relies on COMPLICATION_IDS
            // holding the three ids 0, 1 and 2.
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_0, complicationDrawables.get(0));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_1, complicationDrawables.get(1));
            mComplicationDrawableSparseArray.put(COMPLICATION_ID_2, complicationDrawables.get(2));

            setActiveComplications(COMPLICATION_IDS);
        }

        /**
         * Restyles every slot. Backgrounds and borders become transparent, text and icons become
         * cream when active and white when ambient, and bounds come from getComplicationRect.
         * Border widths scale at 4 px per 400 px of the width field: width 400 gives 4, and width
         * 320 gives round(3.2) = 3. Called on becoming visible and on every ambient change.
         */
        private void updateComplicationColor(){
            for(int i = 0; i < COMPLICATION_IDS.length; i++) {
                // Skips all styling while the drawable list is null or empty.
                if(complicationDrawables!=null && complicationDrawables.size()>0 && complicationDrawables.get(i)!=null) {
                    complicationDrawables.get(i).setBackgroundColorActive(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBackgroundColorAmbient(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBorderDashGapActive(0);
                    complicationDrawables.get(i).setBorderDashGapAmbient(0);
                    complicationDrawables.get(i).setBorderDashWidthActive(Math.round(4 * width / 400f));
                    complicationDrawables.get(i).setBorderDashWidthAmbient(Math.round(4 * width / 400f));
                    complicationDrawables.get(i).setBorderStyleActive(ComplicationDrawable.BORDER_STYLE_SOLID);
                    complicationDrawables.get(i).setBorderStyleAmbient(ComplicationDrawable.BORDER_STYLE_SOLID);
                    complicationDrawables.get(i).setBorderWidthActive(Math.round(4 * width / 400f));
                    complicationDrawables.get(i).setBorderWidthAmbient(Math.round(4 * width / 400f));
                    complicationDrawables.get(i).setBurnInProtection(false);
                    complicationDrawables.get(i).setIconColorActive(Color.rgb(249, 242, 218));
                    complicationDrawables.get(i).setIconColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setRangedValuePrimaryColorActive(Color.rgb(239, 232, 208));
                    complicationDrawables.get(i).setRangedValuePrimaryColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setRangedValueSecondaryColorActive(Color.TRANSPARENT);
                    complicationDrawables.get(i).setRangedValueSecondaryColorAmbient(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBorderColorActive(Color.TRANSPARENT);
                    complicationDrawables.get(i).setBorderColorAmbient(Color.TRANSPARENT);
                    complicationDrawables.get(i).setTextColorActive(Color.rgb(239, 232, 208));
                    complicationDrawables.get(i).setTextColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setTitleColorActive(Color.rgb(239, 232, 208));
                    complicationDrawables.get(i).setTitleColorAmbient(Color.WHITE);
                    complicationDrawables.get(i).setBounds(getComplicationRect(i));
                }
            }
        }

        @Override
        public void onComplicationDataUpdate(int complicationId, ComplicationData complicationData){
            Log.d("COMPLICATIONS", "onComplicationDataUpdate() id: " + complicationId);

            // The data is stored for tap handling and also handed to the drawable that renders it.
            // invalidate then requests a frame, so new data shows even in ambient mode, where the
            // timer is off.
            mActiveComplicationDataSparseArray.put(complicationId, complicationData);

            mComplicationDrawableSparseArray.get(complicationId).setComplicationData(complicationData);

            invalidate();
        }




        public Engine() {
            ended=false;
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Both values default to false when the device does not report the property.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // The framework calls this about once a minute. In ambient mode, where the 17 ms loop
            // is stopped, it keeps the hands and digital time current.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            // Stored for reference; drawing decisions below use isInAmbientMode() instead.
            this.ambient = inAmbientMode;

            AppBrain.init(context);

            for(int i = 0; i < COMPLICATION_IDS.length; i++) {
                // Each drawable switches to its ambient colour set, the white colours set in
                // updateComplicationColor.
                mComplicationDrawableSparseArray.get(COMPLICATION_IDS[i]).setInAmbientMode(inAmbientMode);
            }

            updateComplicationColor();

            // On low-bit ambient screens, hands are drawn aliased while ambient and anti-aliased
            // again once interactive.
            if (mLowBitAmbient) {
                boolean antiAlias = !inAmbientMode;
                mHourPaint.setAntiAlias(antiAlias);
                mMinutePaint.setAntiAlias(antiAlias);
                mSecondPaint.setAntiAlias(antiAlias);
            }

            // invalidate redraws in the new mode at once. updateTimer then starts the 17 ms loop
            // when leaving ambient and stops it when entering.
            invalidate();
            updateTimer();
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            switch (tapType) {
                case TAP_TYPE_TOUCH:
                    // The user has started touching the screen.
                    break;
                case TAP_TYPE_TOUCH_CANCEL:
                    // The user has started a different gesture or otherwise cancelled the tap.
                    break;
                // Only a completed tap acts. Touch and cancel events are consumed without effect,
                // and any other type goes to the superclass.
                case TAP_TYPE_TAP:
                    // The user has completed the tap gesture.
                    int tappedComplicationId = getTappedComplicationId(x, y);

                    if (tappedComplicationId != -1) {
                        onComplicationTap(tappedComplicationId);

                    }
                    break;
                default:
                    super.onTapCommand(tapType, x, y, eventTime);
                    break;
            }
        }

        /**
         * Walks slots in COMPLICATION_IDS order and returns the first whose data is present,
         * active at this moment and neither not-configured nor empty, and whose bounds contain (x,
         * y). Returns -1 when no slot matches. A qualifying slot with zero-width bounds is logged
         * and skipped.
         */
        private int getTappedComplicationId(int x, int y) {

            int complicationId;
            ComplicationData complicationData;

            long currentTime = System.currentTimeMillis();

            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                complicationId = COMPLICATION_IDS[i];
                complicationData = mActiveComplicationDataSparseArray.get(complicationId);

                if ((complicationData != null)
                        && (complicationData.isActive(currentTime))
                        && (complicationData.getType() != ComplicationData.TYPE_NOT_CONFIGURED)
                        && (complicationData.getType() != ComplicationData.TYPE_EMPTY)) {

                    Rect complicationBoundingRect = mComplicationDrawableSparseArray.get(complicationId).getBounds();

                    if (complicationBoundingRect.width() > 0) {
                        if (complicationBoundingRect.contains(x, y)) {
                            return complicationId;
                        }
                    } else {
                        Log.e("COMPLICATION", "Not a recognized complication id.");
                    }
                }
            }
            return -1;
        }

        /**
         * Fires the complication's tap PendingIntent if it has one; a cancelled intent is only
         * logged. Without a tap action, a TYPE_NO_PERMISSION complication opens the system
         * permission request for this watch face, and any other type does nothing.
         */
        private void onComplicationTap(int complicationId) {
            Log.d("COMPLICATION", "onComplicationTap()");

            ComplicationData complicationData = mActiveComplicationDataSparseArray.get(complicationId);

            if (complicationData != null) {

                if (complicationData.getTapAction() != null) {
                    try {
                        complicationData.getTapAction().send();
                    } catch (PendingIntent.CanceledException e) {
                        Log.e("COMPLICATION", "onComplicationTap() tap action error: " + e);
                    }

                } else if (complicationData.getType() == ComplicationData.TYPE_NO_PERMISSION) {

                    ComponentName watchFace =
                            new ComponentName(getApplicationContext(), AnalogWatchFaceService.class);

                    Intent permissionRequestIntent =
                            ComplicationHelperActivity.createPermissionRequestHelperIntent(
                                    getApplicationContext(), watchFace);

                    startActivity(permissionRequestIntent);
                }

            } else {
                Log.d("COMPLICATION", "No PendingIntent for complication " + complicationId + ".");
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Stored for getComplicationRect and updateComplicationColor, which read these fields
            // rather than the draw bounds.
            this.width=width;
            this.height=height;

            // Example: width 400 gives round(20 * 400 / 320) = 25 px, and width 320 keeps 20 px.
            timePaint.setTextSize(Math.round(20*width/320f)); // scales the time text with the screen width
            ambientTimePaint.setTextSize(Math.round(20*width/320f)); // scales the time text with the screen width

            Rect bounds=getComplicationRect(COMPLICATION_ID_0);
            mComplicationDrawableSparseArray.get(COMPLICATION_ID_0).setBounds(bounds);

            bounds=getComplicationRect(COMPLICATION_ID_1);
            mComplicationDrawableSparseArray.get(COMPLICATION_ID_1).setBounds(bounds);

            bounds=getComplicationRect(COMPLICATION_ID_2);
            mComplicationDrawableSparseArray.get(COMPLICATION_ID_2).setBounds(bounds);
        }

        //Complications Rendering code
        private Rect getComplicationRect(int id) {
            // Positions are thousandths of the surface size. At 400 x 400, slot 0 (left) is
            // (36,164)-(108,236), slot 1 (bottom) is (164,292)-(236,364), and slot 2 (right) is
            // (292,164)-(364,236). Each is 72 px square; the side slots are centred vertically and
            // the bottom slot horizontally. An unknown id yields the empty Rect (1,1,1,1).
            int left = 1;
            int top = 1;
            int right = 1;
            int bottom = 1;
            switch (id) {
                case COMPLICATION_ID_0: // LEFT
                    left = Math.round(width * 90 /1000f);
                    top = Math.round(height * 410 /1000f);
                    right = Math.round(width * 270 /1000f);
                    bottom = Math.round(height * 590 /1000f);
                    break;
                case COMPLICATION_ID_1: // BOTTOM
                    left = Math.round(width * 410 /1000f);
                    top = Math.round(height * 730 /1000f);
                    right = Math.round(width * 590 /1000f);
                    bottom = Math.round(height * 910 /1000f);
                    break;
                case COMPLICATION_ID_2: // RIGHT
                    left = Math.round(width * 730 /1000f);
                    top = Math.round(height * 410 /1000f);
                    right = Math.round(width * 910 /1000f);
                    bottom = Math.round(height * 590 /1000f);
                    break;
            }
            return new Rect(left, top, right, bottom);
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // One clock reading feeds the calendar fields and millis, the millisecond within the
            // current second that each hand angle adds so the hands move between whole seconds.
            time = System.currentTimeMillis();
            mTime.set(time);
            millis=(int)(time%1000);

            // Hand width follows the screen height.
            int handWidth=(int)(60*bounds.height()/1000f);

            // Pins are 6% of the width by 6% of the height and are centred on the face.
            int pinWidth=(int)(60*bounds.width()/1000f);
            int pinHeight=(int)(60*bounds.height()/1000f);

            // These locals shadow the width and height fields, so the face is drawn to the bounds
            // passed in.
            int width = bounds.width();
            int height = bounds.height();

            if(mBackgroundScaledBitmap==null || mBackgroundScaledBitmap.getWidth()!=width || mBackgroundScaledBitmap.getHeight()!=height)
                mBackgroundScaledBitmap = Bitmap.createScaledBitmap(mBackgroundBitmap, width, height, true);
            // Hand bitmaps are scaled to 6% of the height wide and the full height tall. Rotating
            // each one about its own centre and then centring it on the screen therefore pivots
            // the hand at the middle of the face.
            if(mHourScaledBitmap==null || mHourScaledBitmap.getWidth()!=handWidth || mHourScaledBitmap.getHeight()!=height)
                mHourScaledBitmap = Bitmap.createScaledBitmap(mHourBitmap,handWidth, height, true);
            if(mMinuteScaledBitmap==null || mMinuteScaledBitmap.getWidth()!=handWidth || mMinuteScaledBitmap.getHeight()!=height)
                mMinuteScaledBitmap = Bitmap.createScaledBitmap(mMinuteBitmap, handWidth, height, true);
            if(mSecondScaledBitmap==null || mSecondScaledBitmap.getWidth()!=handWidth || mSecondScaledBitmap.getHeight()!=height)
                mSecondScaledBitmap = Bitmap.createScaledBitmap(mSecondBitmap, handWidth, height, true);
            if(ambientFaceScaled==null || ambientFaceScaled.getWidth()!=width || ambientFaceScaled.getHeight()!=height)
                ambientFaceScaled= Bitmap.createScaledBitmap(ambientFace, width, height, true);
            if(minuteAmbientScaled==null || minuteAmbientScaled.getWidth()!=handWidth || minuteAmbientScaled.getHeight()!=height)
                minuteAmbientScaled= Bitmap.createScaledBitmap(minuteAmbient, handWidth, height, true);
            if(hourAmbientScaled==null || hourAmbientScaled.getWidth()!=handWidth || hourAmbientScaled.getHeight()!=height)
                hourAmbientScaled= Bitmap.createScaledBitmap(hourAmbient, handWidth, height, true);

            if(minutePinScaled==null || minutePinScaled.getWidth()!=pinWidth || minutePinScaled.getHeight()!=pinHeight)
                minutePinScaled= Bitmap.createScaledBitmap(minutePin, pinWidth, pinHeight, true);
            if(secondPinScaled==null || secondPinScaled.getWidth()!=pinWidth || secondPinScaled.getHeight()!=pinHeight)
                secondPinScaled= Bitmap.createScaledBitmap(secondPin, pinWidth, pinHeight, true);

            // Bitmap filtering stays on for this whole frame and is removed at the end.
            canvas.setDrawFilter(setfil);

            // background image
            if(!isInAmbientMode()) {
                // Draw order sets the layering: background, complications, digital time, hour
                // hand, minute hand and its pin, then second hand and its pin, each painted over
                // the previous layers.
                canvas.drawBitmap(mBackgroundScaledBitmap, 0,0, mHourPaint);
            } else {
                canvas.drawBitmap(ambientFaceScaled, 0,0, mHourPaint);
            }

            drawComplications(canvas, System.currentTimeMillis());

            //Digital time code
            if (showTimeToggle) {
                // Trace for 13:05: in 12-hour mode, 13 becomes 1 and the text is "1:05". In
                // 24-hour mode it stays "13:05", and 07:05 keeps its leading zero. Hour 0 in
                // 12-hour mode shows "12:05".
                int hour = mTime.hour; // for toggle 24-hour format
                String timeText = "";
                if (hour > 12 && !hourToggle) {
                    hour = hour - 12;
                }
                if (hour < 10 && hourToggle) {
                    timeText = timeText + "0";
                }

                if (hour == 0 && !hourToggle) {
                    timeText = timeText + "12" + ":";
                } else {
                    timeText = timeText + hour + ":";
                }
                if (mTime.minute < 10) {
                    timeText = timeText + "0";
                }
                timeText = timeText + mTime.minute;
                Rect textBounds = new Rect();
                timePaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
                // Centres the text horizontally and places its middle about 20% down the face.
                // Example: width 400 and text 80 px wide give x = 200 - 40 = 160.
                int xPos = (int) (Math.round(width * 0.5f) - (textBounds.width() / 2.0f));
                int yPos = (int) (Math.round(height * 0.2f) + (textBounds.height() / 2.0f));
                if (!isInAmbientMode()) {
                    canvas.drawText(timeText, xPos, yPos, timePaint);
                } else {
                    canvas.drawText(timeText, xPos, yPos, ambientTimePaint);
                }
            }

            hourMatrix=new Matrix();
            // 30 degrees per hour, plus 0.5 per minute, plus 1/120 per second and per 1000 ms. At
            // 3:30:00 this gives 90 + 15 = 105 degrees. Hours past 12 only add a full turn, so
            // 15:00 gives 450 degrees, drawn the same as 90.
            double hourRotation=mTime.hour * 6 * 5 + mTime.minute * 6 *5 / 60.0 + mTime.second * 6 * 5/3600.0+millis*6 * 5 /3600000.0;
            // Rotates about the bitmap centre, then translates so that centre lands on the face
            // centre.
            hourMatrix.setRotate((float) hourRotation, mHourScaledBitmap.getWidth() / 2, mHourScaledBitmap.getHeight() / 2);
            hourMatrix.postTranslate(width / 2 - mHourScaledBitmap.getWidth() / 2, height / 2 - mHourScaledBitmap.getHeight() / 2);
            if(!isInAmbientMode()) {
                canvas.drawBitmap(mHourScaledBitmap, hourMatrix, mHourPaint);
            } else {
                canvas.drawBitmap(hourAmbientScaled, hourMatrix, mHourPaint);
            }


            minuteMatrix=new Matrix();
            // 6 degrees per minute, plus 0.1 per second and 0.0001 per millisecond. At 10 min 30 s
            // this gives 63 degrees.
            double minuteRotation=mTime.minute * 6 + mTime.second * 6 / 60.0+millis*6 /60000.0;
            minuteMatrix.setRotate((float) minuteRotation, mMinuteScaledBitmap.getWidth() / 2,mMinuteScaledBitmap.getHeight() / 2);
            minuteMatrix.postTranslate(width/2-mMinuteScaledBitmap.getWidth() /2, height/2-mMinuteScaledBitmap.getHeight()/2);
            if(!isInAmbientMode()) {
                canvas.drawBitmap(mMinuteScaledBitmap, minuteMatrix, mMinutePaint);
            } else {
                canvas.drawBitmap(minuteAmbientScaled, minuteMatrix, mMinutePaint);
            }
            // The minute pin covers the hand pivot and is drawn only in interactive mode.
            int minutePinPos=Math.round(width/2f - minutePinScaled.getWidth()/2f);
            int minutePinYPos=Math.round(height/2f - minutePinScaled.getHeight()/2f);
            if(!isInAmbientMode()) {
                canvas.drawBitmap(minutePinScaled, minutePinPos, minutePinYPos, mSecondPaint);
            }

            secondMatrix=new Matrix();
            // 6 degrees per second plus 0.006 per millisecond, so the hand sweeps between seconds.
            // At 15.5 s this gives 93 degrees. The second hand and its pin are omitted in ambient
            // mode.
            double secondRotation=mTime.second * 6 + millis*6/1000.0;
            secondMatrix.setRotate((float) secondRotation, mSecondScaledBitmap.getWidth() / 2, mSecondScaledBitmap.getHeight() / 2);
            secondMatrix.postTranslate(width / 2 - mSecondScaledBitmap.getWidth() / 2, height / 2 - mSecondScaledBitmap.getHeight() / 2);
            if(!isInAmbientMode()) {
                canvas.drawBitmap(mSecondScaledBitmap, secondMatrix, mSecondPaint);
            }
            int secondPinPos=Math.round(width/2f - secondPinScaled.getWidth()/2f);
            int secondPinYPos=Math.round(height/2f - secondPinScaled.getHeight()/2f);
            if(!isInAmbientMode()) {
                canvas.drawBitmap(secondPinScaled, secondPinPos, secondPinYPos, mSecondPaint);
            }
            // Removes the bitmap filtering that setfil added at the start of the frame.
            canvas.setDrawFilter(remfil);
        }

        /**
         * Each drawable renders its own current data within the bounds set earlier; the timestamp
         * is passed for time-dependent content.
         */
        private void drawComplications(Canvas canvas, long currentTimeMillis) {

            int complicationId;
            ComplicationDrawable complicationDrawable;

            for (int i = 0; i < COMPLICATION_IDS.length; i++) {
                complicationId = COMPLICATION_IDS[i];
                complicationDrawable = mComplicationDrawableSparseArray.get(complicationId);

                complicationDrawable.draw(canvas, currentTimeMillis);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // On becoming visible, the receiver registers, complications are restyled, and mTime
            // moves to the default zone in case it changed while hidden.
            if (visible) {
                registerReceiver();

                AppBrain.init(context);
                updateComplicationColor();
                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                // Refills the calendar fields in the zone set just above.
                mTime.setToNow();
            } else {
                unregisterReceiver();
            }

            // Whether the timer should be running depends on whether we're visible (as well as
            // whether we're in ambient mode), so we may need to start or stop the timer.
            updateTimer();
        }

        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            AnalogWatchFaceService.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            AnalogWatchFaceService.this.unregisterReceiver(mTimeZoneReceiver);
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            // Stored from the insets when the framework applies them.
            mIsRound = insets.isRound();
            mChinSize = insets.getSystemWindowInsetBottom();
        }

        /**
         * Starts the {@link #mUpdateTimeHandler} timer if it should be running and isn't currently
         * or stops it if it shouldn't be running but currently is.
         */
        private void updateTimer() {
            // Removing pending messages before posting keeps a single redraw chain, even when this
            // is called repeatedly.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        /**
         * Returns whether the {@link #mUpdateTimeHandler} timer should be running. The timer should
         * only run when we're visible and in interactive mode.
         */
        private boolean shouldTimerBeRunning() {
            // The loop runs only while the face is visible and interactive.
            return isVisible() && !isInAmbientMode();
        }

        private void initializeSettings(){
            // Reads the private "watchPrefs" file. Missing keys fall back to 12-hour time and a
            // shown readout.
            settings = AnalogWatchFaceService.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            setHourToggle(settings.getBoolean("hourToggle", false));
            setShowTimeToggle(settings.getBoolean("showTimeToggle", true));
        }


        /**
         * Updates the engine field and the shared static flag that onDraw reads.
         */
        private void setHourToggle(boolean toggle) {
            is24H = toggle;
            AnalogWatchFaceService.hourToggle = is24H;
        }

        private void setShowTimeToggle(boolean toggle) {
            AnalogWatchFaceService.showTimeToggle = toggle;
        }

        boolean ended=false;

        @Override
        public void onDestroy() {
            // Stops the redraw loop and the receiver before the superclass tears the engine down.
            ended=true;
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            unregisterReceiver();
            super.onDestroy();
        }
    }

    /**
     * Slot ids; their numeric values also serve as indexes into the drawable list.
     */
    private static final int COMPLICATION_ID_0 = 0;
    private static final int COMPLICATION_ID_1 = 1;
    private static final int COMPLICATION_ID_2 = 2;

    /**
     * The order here sets the order for hit tests and drawing.
     */
    private static final int[] COMPLICATION_IDS = {COMPLICATION_ID_0, COMPLICATION_ID_1, COMPLICATION_ID_2};

    // Supported types for each complication slot.
    private static final int[][] COMPLICATION_SUPPORTED_TYPES = {
            {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE},
            {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE},
            {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON, ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE}
    };

    /**
     * Maps configuration screen locations to slot ids. CENTER maps to id 1, which
     * getComplicationRect draws at the bottom; any other location returns -1.
     */
    static int getComplicationId(
            DigitalWatchFaceWearableConfigActivity.ComplicationLocation complicationLocation) {
        // Add any other supported locations here.
        switch (complicationLocation) {
            case LEFT:
                return COMPLICATION_ID_0;
            case CENTER:
                return COMPLICATION_ID_1;
            case RIGHT:
                return COMPLICATION_ID_2;
            default:
                return -1;
        }
    }

    /**
     * Returns the array itself rather than a copy, so a caller that changes it changes the ids
     * every engine iterates.
     */
    static int[] getComplicationIds() {
        return COMPLICATION_IDS;
    }

    // Supported types for each complication slot.
    static int[] getSupportedComplicationTypes(
            DigitalWatchFaceWearableConfigActivity.ComplicationLocation complicationLocation) {
        // Add any other supported locations here.
        switch (complicationLocation) {
            // All three locations accept the same four types; any other location gets an empty
            // array.
            case LEFT:
                return COMPLICATION_SUPPORTED_TYPES[0];
            case CENTER:
                return COMPLICATION_SUPPORTED_TYPES[1];
            case RIGHT:
                return COMPLICATION_SUPPORTED_TYPES[2];
            default:
                return new int[] {};
        }
    }

    /**
     * Filled by each engine's initializeComplications, which replaces the list with a new one.
     */
    private List<ComplicationDrawable> complicationDrawables;
    List<Paint> complicationPaintList;

    /**
     * Sets the colour of each slot's paint. The list must already hold one paint per slot, which
     * Engine.onCreate provides.
     */
    private void setComplicationColors(int color)
    {
        int i;
        for(i=0;i<COMPLICATION_IDS.length;i++)
        {
            complicationPaintList.get(i).setColor(color);
        }
    }

    @Override
    public Engine onCreateEngine() {
        // Each call creates a new engine, which loads its own resources in onCreate.
        return new Engine();
    }



}

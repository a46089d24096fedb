/*
 * Lets the user pick a complication provider for each of the face's three slots and flip two
 * display switches. Each slot button starts the host's chooser intent, built for
 * AnalogWatchFaceService with that slot's id and supported types. Each switch shows the stored
 * boolean, writes any change back, then copies both stored values into the service's static
 * fields.
 */
package com.belrelia.executivewatchface;

import android.app.Activity;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Settings of the watch face, opened from the watch face picker: a provider for each complication
 * slot, and the digital time's format. The switches store their values in "watchPrefs" and set the
 * face's static fields, so a running face follows at its next frame.
 */
public class DigitalWatchFaceWearableConfigActivity extends Activity {

    public enum ComplicationLocation {
        LEFT,
        CENTER,
        RIGHT
    }

    private static final String PREFS_NAME = "watchPrefs";
    private SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        setUpComplicationButton(R.id.left_complication, ComplicationLocation.LEFT);
        // The bottom button maps to CENTER; the tests expect the left, bottom and right buttons to
        // open the chooser for slot ids 0, 1 and 2.
        setUpComplicationButton(R.id.bottom_complication, ComplicationLocation.CENTER);
        setUpComplicationButton(R.id.right_complication, ComplicationLocation.RIGHT);

        // Must be set before the setUpToggle calls, which read it at once for each switch's
        // starting state.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        setUpToggle(R.id.hour_toggle, "hourToggle", false);
        setUpToggle(R.id.show_time_toggle, "showTimeToggle", true);
    }

    /** A click opens the provider chooser for the slot at that location. */
    private void setUpComplicationButton(int buttonId, final ComplicationLocation location) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ComponentName watchFace = new ComponentName(getApplicationContext(), AnalogWatchFaceService.class);
                startActivity(ComplicationHelperActivity.createProviderChooserHelperIntent(
                        getApplicationContext(), watchFace,
                        AnalogWatchFaceService.getComplicationId(location),
                        AnalogWatchFaceService.getSupportedComplicationTypes(location)));
            }
        });
    }

    /** The defaults are those the face reads: 12-hour format and the digital time shown. */
    private void setUpToggle(int switchId, final String key, boolean defaultValue) {
        Switch toggle = findViewById(switchId);
        // The stored value is shown before the listener is attached, so opening the screen writes
        // nothing and leaves the static fields alone.
        toggle.setChecked(settings.getBoolean(key, defaultValue));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                settings.edit().putBoolean(key, checked).apply();
                // apply() updates the in-memory preferences at once, so these reads already see
                // the new value. Both fields are refreshed on every change, with the same defaults
                // that onCreate passes.
                AnalogWatchFaceService.hourToggle = settings.getBoolean("hourToggle", false);
                AnalogWatchFaceService.showTimeToggle = settings.getBoolean("showTimeToggle", true);
            }
        });
    }
}

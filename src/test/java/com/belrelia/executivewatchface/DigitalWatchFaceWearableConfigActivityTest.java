/*
 * Builds the config activity under Robolectric. It checks the intent each slot button starts, and
 * how the two switches read, store and apply the preferences they share with the face.
 */
package com.belrelia.executivewatchface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.wearable.complications.ComplicationData;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen as the watch face picker opens it. */
@RunWith(RobolectricTestRunner.class)
public class DigitalWatchFaceWearableConfigActivityTest {

    /**
     * Same file as the activity's "watchPrefs"; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("watchPrefs", 0);

    @Before
    public void setUp() {
        // The activity writes these static fields, so each test starts them from the face's
        // defaults.
        AnalogWatchFaceService.hourToggle = false;
        AnalogWatchFaceService.showTimeToggle = true;
    }

    @Test
    public void eachSlotButtonOpensTheProviderChooserForItsSlot() {
        DigitalWatchFaceWearableConfigActivity activity =
                Robolectric.setupActivity(DigitalWatchFaceWearableConfigActivity.class);
        int[] buttons = {R.id.left_complication, R.id.bottom_complication, R.id.right_complication};
        int[] types = {ComplicationData.TYPE_RANGED_VALUE, ComplicationData.TYPE_ICON,
                ComplicationData.TYPE_SHORT_TEXT, ComplicationData.TYPE_SMALL_IMAGE};
        for (int slot = 0; slot < buttons.length; slot++) {
            activity.findViewById(buttons[slot]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked on
            // its own.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(ComplicationHelperActivity.ACTION_PROVIDER_CHOOSER, chooser.getAction());
            assertEquals(new ComponentName(activity, AnalogWatchFaceService.class),
                    chooser.getParcelableExtra(ComplicationHelperActivity.EXTRA_WATCH_FACE));
            // Button order gives slot ids 0, 1 and 2, and every slot offers the same four types in
            // this order.
            assertEquals(slot, chooser.getIntExtra(ComplicationHelperActivity.EXTRA_COMPLICATION_ID, -1));
            assertArrayEquals(types, chooser.getIntArrayExtra(ComplicationHelperActivity.EXTRA_SUPPORTED_TYPES));
        }
    }

    @Test
    public void switchesShowStoreAndApplyTheSettings() {
        // Stored before the activity is set up, so onCreate checks the hour switch. showTimeToggle
        // is left unstored and falls back to true.
        prefs.edit().putBoolean("hourToggle", true).commit();
        DigitalWatchFaceWearableConfigActivity activity =
                Robolectric.setupActivity(DigitalWatchFaceWearableConfigActivity.class);
        Switch hour = activity.findViewById(R.id.hour_toggle);
        Switch showTime = activity.findViewById(R.id.show_time_toggle);
        assertTrue(hour.isChecked());
        assertTrue(showTime.isChecked());

        showTime.performClick();
        assertFalse(prefs.getBoolean("showTimeToggle", true));
        assertFalse(AnalogWatchFaceService.showTimeToggle);
        // Flipping only the show switch still refreshes hourToggle from the stored true,
        // overriding the false set in setUp.
        assertTrue(AnalogWatchFaceService.hourToggle);

        hour.performClick();
        assertFalse(prefs.getBoolean("hourToggle", true));
        assertFalse(AnalogWatchFaceService.hourToggle);
    }
}

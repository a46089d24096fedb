/*
 * Stand-in for the Wear support library's ComplicationHelperActivity, which no registry here serves.
 * Its helpers build the intents that ask Wear OS, the host, for the complication permission or for a
 * slot's provider chooser. That system UI is not rebuilt here: the activity itself just closes.
 */
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ComplicationHelperActivity extends Activity {

    public static final String ACTION_PERMISSION_REQUEST =
            "android.support.wearable.complications.ACTION_PERMISSION_REQUEST";
    public static final String ACTION_PROVIDER_CHOOSER =
            "android.support.wearable.complications.ACTION_PROVIDER_CHOOSER";
    public static final String EXTRA_WATCH_FACE = "watch_face";
    public static final String EXTRA_COMPLICATION_ID = "complication_id";
    public static final String EXTRA_SUPPORTED_TYPES = "supported_types";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once, so no chooser or permission screen appears and nothing is returned; the
        // library's activity starts them and passes back the result.
        finish();
    }

    /** The watch face starts this from its service, so the intent opens a task of its own. */
    public static Intent createPermissionRequestHelperIntent(Context context, ComponentName watchFace) {
        return new Intent(context, ComplicationHelperActivity.class)
                .setAction(ACTION_PERMISSION_REQUEST)
                .putExtra(EXTRA_WATCH_FACE, watchFace)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent createProviderChooserHelperIntent(Context context, ComponentName watchFace,
            int complicationId, int... supportedTypes) {
        return new Intent(context, ComplicationHelperActivity.class)
                .setAction(ACTION_PROVIDER_CHOOSER)
                .putExtra(EXTRA_WATCH_FACE, watchFace)
                .putExtra(EXTRA_COMPLICATION_ID, complicationId)
                .putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes);
    }
}

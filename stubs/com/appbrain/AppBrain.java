/*
 * Stand-in for the AppBrain ad SDK, which is not rebuilt here: init starts no ad service and shows no
 * ad, so the watch face runs on.
 */
package com.appbrain;

import android.content.Context;

public final class AppBrain {

    private AppBrain() {
    }

    public static void init(Context context) {
    }
}

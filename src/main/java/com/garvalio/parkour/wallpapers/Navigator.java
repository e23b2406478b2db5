/*
 * Hands each intent straight to the activity, adding no flags and doing no checks.
 */
package com.garvalio.parkour.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class Navigator {

    /**
     * Starts the intent from the given activity.
     */
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}

/*
 * Stand-in for the analytics service, which is not rebuilt here: it only logs each event.
 */
package com.garvalio.parkour.wallpapers;

import android.util.Log;

/**
 * Records the app's events.
 */
public final class Analytics {

    /** Records an event of the category. */
    public static void trackEvent(String category, String action) {
        Log.i("Analytics", category + " / " + action);
    }

    /** Records an event of the category, with a label. */
    public static void trackEvent(String category, String action, String label) {
        Log.i("Analytics", category + " / " + action + " / " + label);
    }
}

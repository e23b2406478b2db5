/*
 * Gives fixed answers for the wallpaper flow: both switches are false, so callers take neither the
 * chooser path nor the fallback path.
 */
package com.garvalio.parkour.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's wallpaper settings: no "set as" chooser is forced and no fallback screen is used.
 */
public final class WallpaperSupport {

    /** @return true to offer the "set as" chooser on every SDK; this app does not */
    public static boolean useSetAsChooser() {
        return false;
    }

    /** @return true when showFallback replaces the direct wallpaper setting; this app has none */
    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        // ACTION_SET_WALLPAPER starts an activity that lets the user pick a wallpaper; when none
        // is installed, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

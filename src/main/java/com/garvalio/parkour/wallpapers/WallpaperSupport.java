package com.garvalio.parkour.wallpapers;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's wallpaper settings: no "set as" chooser is forced and no fallback screen is used.
 */
public final class WallpaperSupport {

    public static boolean useSetAsChooser() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}

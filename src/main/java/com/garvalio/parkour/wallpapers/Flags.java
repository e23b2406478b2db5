/*
 * Answers the wallpaper feature switch with a constant, so callers always see the feature turned
 * on.
 */
package com.garvalio.parkour.wallpapers;

/**
 * The app's feature settings.
 */
public final class Flags {

    /**
     * @return true when setting photos as wallpaper is turned off; this app offers it
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}

/*
 * Reads settings from the package's default preferences file.
 */
package com.garvalio.parkour.wallpapers;

import android.content.Context;

/**
 * The app's stored settings.
 */
public final class Preferences {

    private static final String CONTENT_INDEX = "content_index";

    /**
     * @return the stored content index, 0 when none is stored
     */
    public static int getContentIndex(Context context) {
        // The file name packageName + "_preferences" is the one the default shared preferences
        // use.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getInt(CONTENT_INDEX, 0);
    }
}

/*
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad.
 */
package com.garvalio.parkour.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Loads an ad into a screen's ad area.
 */
public final class AdLoader {

    /**
     * Leaves the ad area empty and hidden.
     */
    public static void loadAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(LinearLayout.GONE);
        }
    }
}

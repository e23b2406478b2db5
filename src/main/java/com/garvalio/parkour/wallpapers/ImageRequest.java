/*
 * Pairs an ImageView with the asset path it was tagged for, so ImageCache's late callback can tell
 * whether the view still wants that image.
 */
package com.garvalio.parkour.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * An image view waiting for the drawable of an asset path.
 */
public final class ImageRequest {

    private final ImageView view;
    private final String path;

    /**
     * @param view the view to show the image; its tag holds the path it waits for
     * @param path asset path of the image
     */
    public ImageRequest(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    /**
     * Sets the drawable, unless the view was meanwhile tagged for another path (a recycled view).
     */
    public void onLoaded(BitmapDrawable drawable) {
        // A null tag also fails this test, so a view that was already filled and had its tag
        // cleared is left alone.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}

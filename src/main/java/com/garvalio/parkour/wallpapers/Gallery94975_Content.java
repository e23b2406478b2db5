/*
 * Shows one gallery photo full-screen, picked by the index its starter put in the intent. The view
 * is tagged with the asset path before ImageCache is asked. A drawable loaded later on the
 * background thread therefore reaches the view through ImageRequest only if the tag still matches.
 * A cached drawable is set at once and the tag is cleared.
 */
package com.garvalio.parkour.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Photo activity: shows the gallery photo at the "index_position" of its intent.
 */
public class Gallery94975_Content extends AndromoActivity {

    /**
     * Shared by all instances; ParentChecker holds no state.
     */
    private static final AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery94975_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery94975_activity_title);
        // A missing extra gives 0, the first photo; an index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        final int index = getIntent().getIntExtra("index_position", 0);
        // The same path as Gallery94975.getPhotoPath builds for this index.
        final String path = "Gallery94975/gallery_0/"
                + getResources().getStringArray(R.array.Gallery94975_photo_files)[index];
        final ImageView photo = findViewById(R.id.photo);
        photo.setTag(path);
        BitmapDrawable drawable = ImageCache.getInstance(this).getDrawable(path, new ImageRequest(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.gallery94975_content);
    }
}

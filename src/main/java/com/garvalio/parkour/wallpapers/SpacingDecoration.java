/*
 * Converts a dp spacing to pixels once and applies it to every side of every item.
 */
package com.garvalio.parkour.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the same spacing around each item of a RecyclerView.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    /**
     * @param spacingDp the spacing in density-independent pixels
     */
    public SpacingDecoration(Context context, float spacingDp) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px, kept as 4.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbours each add their own spacing, so items sit two spacings apart from each other
        // but one spacing from the edge.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}

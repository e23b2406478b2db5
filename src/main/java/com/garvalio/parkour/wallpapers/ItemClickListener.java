package com.garvalio.parkour.wallpapers;

/**
 * Receives the clicks on the items of a list or grid.
 */
public interface ItemClickListener {

    /**
     * @param itemIndex index position of the clicked item
     */
    void openContentActivity(int itemIndex);
}

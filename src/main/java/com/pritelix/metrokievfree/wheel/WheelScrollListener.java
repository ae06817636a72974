/*
 * WheelView calls it from onSingleTapUp, with an index inside its stations.
 */
package com.pritelix.metrokievfree.wheel;

/**
 * Told when an item of a {@link WheelView} is tapped, with that item's index.
 */
public interface WheelScrollListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}

/*
 * WheelView's scrolling flag keeps these in pairs: one start, then one finish, per movement.
 */
package com.pritelix.metrokievfree.wheel;

/**
 * Told when a {@link WheelView} starts moving (drag, fling or animated scroll) and when it has come
 * to rest on an item.
 */
public interface WheelStopListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}

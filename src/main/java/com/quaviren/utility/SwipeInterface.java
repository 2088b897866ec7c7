package com.quaviren.utility;

/**
 * Direction callbacks without a position; the adapters package declares its own SwipeInterface
 * that carries positions.
 */
public interface SwipeInterface {
    /**
     * fired when a item is swiped to right.
     */
    void onRightSwipe();

    /**
     * fired when a item is swiped to left.
     */
    void onLeftSwipe();

    /**
     * fired when a item is swiped to up.
     */
    void onUpSwipe();

    /**
     * fired when a item is swiped to down.
     */
    void onDownSwipe();
}

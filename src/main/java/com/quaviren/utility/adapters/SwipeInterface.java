package com.quaviren.utility.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Implemented by BaseArrayAdapter's row touch listener. Each position is the row index captured
 * when the row was last bound, not recomputed at gesture time. The click callbacks pass the
 * originating MotionEvent, and the id equals the position.
 */
public interface SwipeInterface {
    /**
     * fired when a item is swiped to right.
     * 
     * @param position 
     */
    void onSwipeRight(int position);

    /**
     * fired when a item is swiped to left.
     *
     * @param position 
     */
    void onSwipeLeft(int position);

    /**
     * fired when a item is swiped to up.
     *
     * @param position 
     */
    void onSwipeTop(int position);

    /**
     * fired when a item is swiped to down.
     *
     * @param position 
     */
    void onSwipeDown(int position);
    /**
     * this function handles the onclick of a item
     * 
     * @param parent
     * @param view
     * @param position
     * @param id
     * @param object
     */
	void onListItemClick(AdapterView<?> parent, View view, int position, long id, Object object, MotionEvent e);

	/**
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @param object
	 * @param e
	 */
	void onListItemLongClick(AdapterView<?> parent, View view, int position, long id, Object object, MotionEvent e);
}

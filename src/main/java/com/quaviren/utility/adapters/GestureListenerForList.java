/*
 * Turns gestures detected on one list row into SwipeInterface callbacks, passing the parent, view,
 * position, id and item fixed at construction. Taps and long presses are passed on directly, while
 * flings are sorted by direction.
 */
package com.quaviren.utility.adapters;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public final class GestureListenerForList extends GestureDetector.SimpleOnGestureListener {
    /**
     * receives the swipe and click callbacks of the list item
     */
    private SwipeInterface mSwipeinterface;
    /**
     * The distance threshold is compared in pixels and the velocity threshold in pixels per
     * second, the units of MotionEvent coordinates and GestureDetector velocities.
     */
    private static final int SWIPE_THRESHOLD = 40;
    private static final int SWIPE_VELOCITY_THRESHOLD = 40;

    private AdapterView<?> mParent;
	private View mView;
	private int mPosition;
	private long mID;
	private Object mObject;
	
    public GestureListenerForList(AdapterView<?> parent, View view, int position, long id, Object object, SwipeInterface swipeInterface) {
        this.mSwipeinterface = swipeInterface;
        this.mPosition = position;
        this.mParent = parent;
        this.mView = view;
        this.mID = id;
        this.mObject = object;
    }

	@Override 
    public void onLongPress(MotionEvent e) { 
        mSwipeinterface.onListItemLongClick(mParent, mView, mPosition, mID, mObject, e); 
    } 
    
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) { 
        mSwipeinterface.onListItemClick(mParent, mView, mPosition, mID, mObject, e); 
		return true; 
	}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // The larger displacement picks the axis. For example, diffX 60, diffY 20 and
            // velocityX 100 give a right swipe, while diffX 30 fails the threshold of 40 and
            // nothing fires. Equal displacements take the vertical branch.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        mSwipeinterface.onSwipeRight(mPosition);
                    } else {
                        mSwipeinterface.onSwipeLeft(mPosition);
                    }
                }
            } else {
                if (Math.abs(diffY) > SWIPE_THRESHOLD
                        && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        mSwipeinterface.onSwipeDown(mPosition);
                    } else {
                        mSwipeinterface.onSwipeTop(mPosition);
                    }
                }
            }
        } catch (Exception exception) {
        	exception.printStackTrace();
        }
        // Returns true even when no swipe passed the thresholds or an exception was caught.
        return true;
    }
}

/*
 * Callbacks that a BaseArrayAdapter user supplies: a row holder factory, row binding, raw touch,
 * swipes, clicks, long clicks and the filter.
 */
package com.quaviren.utility.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;

public interface BaseArrayAdapterInterface {
	Object getViewWrapper(View view);

	/**
	 * mViewWraper is the object getViewWrapper returned for this row view.
	 */
	void getView(int position, View view, ViewGroup parent, Object object, Object mViewWraper);

	void onListItemTouch(View v, MotionEvent even);

	void onSwipeRight(int position);

	void onSwipeLeft(int position);

	void onSwipeTop(int position);

	void onSwipeDown(int position);

	void onListItemClick(AdapterView<?> parent, View view, int position, long id, Object object, MotionEvent e);
	
	void onListItemLongClick(AdapterView<?> parent, View view, int position, long id, Object object, MotionEvent e);

	Filter getFillter();
}

/*
 * List adapter that hands row binding and all item gestures to a BaseArrayAdapterInterface.
 * getView inflates a row once, stores the holder from getViewWrapper as the view's tag, and reuses
 * that holder when the list recycles the row. Each bind attaches a new touch listener whose
 * GestureDetector turns taps, long presses and flings into calls on the same interface, tagged
 * with the row position.
 */
package com.quaviren.utility.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;

public class BaseArrayAdapter extends ArrayAdapter<Object> {
	private Activity mActivity;
	private int mLayout;
	private ArrayList<Object> mArrayList;
	private BaseArrayAdapterInterface mBaseArrayAdapterInterface;
	/**
	 * Holds only the wrapper of the row bound last; each getView overwrites it before use, so it
	 * carries nothing between rows.
	 */
	private Object wraper;
	private Filter filter;
	private ViewGroup mParrent;

	public BaseArrayAdapter(Activity activity, int layout, ArrayList<Object> object,
			BaseArrayAdapterInterface baseArrayAdapterInterface, ViewGroup parrent) {
		super(activity, android.R.id.text1, object);
		this.mActivity = activity;
		this.mLayout = layout;
		this.mArrayList = object;
		this.mBaseArrayAdapterInterface = baseArrayAdapterInterface;
		this.mParrent = parrent;
	}

	public BaseArrayAdapter(Activity activity, int layout, ArrayList<Object> object,
			BaseArrayAdapterInterface baseArrayAdapterInterface) {
		super(activity, android.R.id.text1, object);
		this.mActivity = activity;
		this.mLayout = layout;
		this.mArrayList = object;
		this.mBaseArrayAdapterInterface = baseArrayAdapterInterface;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;
		if (v == null) {
			v = View.inflate(mActivity, mLayout, null);
			// The wrapper is created only for newly inflated rows, so getViewWrapper runs once per
			// row view, not once per position.
			wraper = mBaseArrayAdapterInterface.getViewWrapper(v);
			v.setTag(wraper);
		} else {
			wraper = view.getTag();
		}
		Object object = mArrayList.get(position);
		mBaseArrayAdapterInterface.getView(position, v, parent, object, wraper);
		// Replaces the listener from the row's previous position, so gestures report the position
		// bound last.
		v.setOnTouchListener(new ListItemOnTouch(position, v, parent, object));
		return v;
	}

	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = mBaseArrayAdapterInterface.getFillter();
		return filter;
	}

	private class ListItemOnTouch implements View.OnTouchListener, SwipeInterface {

		private int mPosition;
		private AdapterView<?> mParent;
		private View mView;
		private long mID;
		private Object mObject;
		private GestureDetector gestureDetector;

		ListItemOnTouch(int position, View view, ViewGroup parent, Object object) {
			this.mPosition = position;
			// The parent passed to getView must be an AdapterView, such as a ListView, or this
			// cast throws.
			this.mParent = (AdapterView<?>) parent;
			this.mView = view;
			// The id reported to click callbacks is just the position.
			this.mID = position;
			this.mObject = object;
			this.gestureDetector = new GestureDetector(new GestureListenerForList(mParent, mView, mPosition, mID,
					mObject, ListItemOnTouch.this));
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d("BASE_INTERFACE", "Action: " + event.getAction());
			mBaseArrayAdapterInterface.onListItemTouch(v, event);
			gestureDetector.onTouchEvent(event);
			// Returning true consumes every touch on the row, so the list's own item click
			// handling never receives it and taps reach callers only through the gesture detector.
			return true;
		}

		@Override
		public void onSwipeRight(int position) {
			mBaseArrayAdapterInterface.onSwipeRight(position);
		}

		@Override
		public void onSwipeLeft(int position) {
			mBaseArrayAdapterInterface.onSwipeLeft(position);
		}

		@Override
		public void onSwipeTop(int position) {
			mBaseArrayAdapterInterface.onSwipeTop(position);
		}

		@Override
		public void onSwipeDown(int position) {
			mBaseArrayAdapterInterface.onSwipeDown(position);
		}

		@Override
		public void onListItemClick(AdapterView<?> parent, View view, int position, long id, Object object,
				MotionEvent e) {
			mBaseArrayAdapterInterface.onListItemClick(parent, view, position, id, object, e);
		}

		@Override
		public void onListItemLongClick(AdapterView<?> parent, View view, int position, long id, Object object,
				MotionEvent e) {
			mBaseArrayAdapterInterface.onListItemLongClick(parent, view, position, id, object, e);
		}

	}
}

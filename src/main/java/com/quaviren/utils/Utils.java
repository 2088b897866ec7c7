/*
 * Static helpers for screen metrics, dp/px conversion, searching arrays and collections, and flags
 * stored in the application's shared preferences. The display helpers return 0 when the context or
 * its resources are null. The preference helpers use MyApplication.getInstance().preferences and
 * swallow any exception.
 */
package com.quaviren.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.google.common.base.Predicate;
import com.quaviren.MyApplication;

import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("deprecation")
public class Utils {

	
	public static double getScreenDiagonal(Context ctx) {
		double screenDiagonal = 0;

		if (ctx != null && ctx.getResources() != null) {
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			// Gives the diagonal in pixels, not inches. For example, 1080x1920 gives sqrt(1166400
			// + 3686400) ≈ 2202.9.
			screenDiagonal = Math.sqrt(Math.pow(dm.heightPixels, 2) + Math.pow(dm.widthPixels, 2));
		}
		return screenDiagonal;
	}

	
	public static int getScreenWidth(Context ctx) {
		int screenWidth = 0;

		if (ctx != null && ctx.getResources() != null) {
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
		}
		return screenWidth; // x axis pixels or span (x - 0 pixels)
	}

	public static int getScreenHeight(Context ctx) {
		int screenHeight = 0;

		if (ctx != null && ctx.getResources() != null) {
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			screenHeight = dm.heightPixels;
		}
		return screenHeight; // y axis pixels or span (y - 0 pixels)
	}

	public static int dpToPx(int dp, Context ctx) {
		int devicePx = 0;

		if (ctx != null && ctx.getResources() != null) {
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			// DENSITY_DEFAULT is 160, so 480 dpi gives a factor of 3.0 and 10 dp becomes 30 px.
			// The int cast truncates the result.
			float fpixels = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
			devicePx = (int) (dp * fpixels);
		}
		return devicePx;
	}

	public static int pxToDp(int px, Context ctx) {
		int density = 0;

		if (ctx != null && ctx.getResources() != null) {
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
			// This is the reverse of dpToPx. At 480 dpi, 45 px gives 15 dp, and 44 px gives 14.67,
			// which truncates to 14.
			density = (int) (px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
		}
		return density;
	}
	
	
	
	
	public static boolean arrayContains(@NonNull String[] array, @NonNull String toFind) {

		boolean returnedValue = false;
		for (String s : array) {
			// Matches substrings, not whole elements: {"abcd"} contains "bc" returns true. A null
			// element throws.
			if (s.contains(toFind)) {
				returnedValue = true;
				break;
			}
		}
		return returnedValue;
	}
	
	/**
	 * Returns a new list with the matching elements in the collection's iteration order. The input
	 * is left unchanged.
	 */
	public static <T> ArrayList<T> filter(Collection<T> target, Predicate<T> predicate) {
	    ArrayList<T> result = new ArrayList<T>();
	    for (T element: target) {
	        if (predicate.apply(element)) {
	            result.add(element);
	        }
	    }
	    return result;
	}
	
	
	public static String getChosenUser(){
		
		SharedPreferences prefs = MyApplication.getInstance().preferences;
		try {
			// Returns the stored name only when the key exists and its value is not empty. A
			// missing key, an empty value or any exception gives null.
			boolean hasPref = prefs.contains("com.quaviren.numbercrunch.googleUser");
			String pref = prefs.getString("com.quaviren.numbercrunch.googleUser", "");
			if (hasPref) {
				if (!pref.isEmpty())
					return pref;
			}else
				return null;

		} catch (Exception e) {

		}
		return null;
		
	}
	
	
	/**
	 * Called after paid user is verified
	 */
	public static void passedPaidUserVerified(){
		
		// Writes a key that is separate from the VerifiedPaidUser flag used by getPersistPaidUser
		// and setPersistPaidUser.
		SharedPreferences prefs = MyApplication.getInstance().preferences;
		try {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("com.quaviren.numbercrunch.PaidVerified", true);
			// commit writes to disk synchronously and blocks the calling thread until the write
			// finishes.
			edit.commit();
		} catch (Exception e) {

		}
	}
	
	
	public static Boolean getPersistPaidUser(){
		 
		SharedPreferences prefs = MyApplication.getInstance().preferences;
		try {
			boolean hasPref = prefs.contains("com.quaviren.numbercrunch.VerifiedPaidUser");
			Boolean pref = prefs.getBoolean("com.quaviren.numbercrunch.VerifiedPaidUser", false);
			// Returns true only when the flag is stored and set to true. A missing key, a false
			// value or an exception all give false.
			if (hasPref && pref) 
				return true;
		} catch (Exception e) {

		}
		return false;
		
		
	}
	
	public static void setPersistPaidUser(){
		
		SharedPreferences prefs = MyApplication.getInstance().preferences;
		try {
			SharedPreferences.Editor edit = prefs.edit();
			// This sets the flag that getPersistPaidUser reads. Nothing here resets it to false.
			edit.putBoolean("com.quaviren.numbercrunch.VerifiedPaidUser", true);
			edit.commit();
		} catch (Exception e) {

		}
	}
	
	
	public static boolean isLollipop()
	{
		// True on API level 21 and above.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}

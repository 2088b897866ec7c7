/*
 * Wraps Android SharedPreferences: each call opens the named private preference file, applies one
 * edit and writes it with commit(). Objects and lists go through ObjectSerializer to become
 * strings when stored and objects again when fetched, so a fetch works only on a key written by
 * the matching save. The login flag, the locked-word flag and the country-and-location object use
 * a fixed file and key, while the other methods take both from the caller.
 */
package com.quaviren.utility;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.IOException;
import java.util.ArrayList;

/**
 * All the information stored in Shared Preference(Private to this application)
 * is handled by this class.
 */
public class PreferenceUtility {
	/**
	 * Preference file used by the login and locked-word flag methods; the other methods use a file
	 * name from the caller or the fixed country-and-location file.
	 */
	private static final String PREFERENCE_NAME = "8secPlus";

	/**
	 * Used to store a list in shared preference
	 * 
	 * @param activity
	 * @param list
	 */
	public static void saveListInPreference(Activity activity, ArrayList<Object> list, String pref, String keyName) {
		SharedPreferences mPrefs = activity.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
		Editor prefsEditor = mPrefs.edit();
		try {
			// If serialization throws, nothing is put, so the commit below writes an empty edit
			// and any value already stored under keyName stays in place.
			prefsEditor.putString(keyName, ObjectSerializer.serialize(list));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// commit() writes synchronously on the calling thread, so a fetch from the same file made
		// right after returns the new value.
		prefsEditor.commit();
	}

	/**
	 * Used to fetch a list from shared Preference
	 * 
	 * @param activity
	 * @return {@link ArrayList}
	 */

	@SuppressWarnings("unchecked")
	public static ArrayList<Object> fetchListFromPreference(Activity activity, String pref, String keyName) {
		SharedPreferences mPrefs = activity.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
		ArrayList<Object> list = null;
		// An absent key gives null here and the method returns null without deserializing; a
		// failed deserialize also returns null, so callers cannot tell the two cases apart.
		String check = mPrefs.getString(keyName, null);
		if (check != null) {
			try {
				// Casting to ArrayList is checked at runtime, so a non-list object stored under
				// this key by saveObjectInPreference throws ClassCastException, which is not
				// caught here.
				list = (ArrayList<Object>) ObjectSerializer.deserialize(check);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static void saveObjectInPreference(Activity activity, Object obj, String pref, String keyName) {
		SharedPreferences mPrefs = activity.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
		Editor prefsEditor = mPrefs.edit();
		try {
			prefsEditor.putString(keyName, ObjectSerializer.serialize(obj));
		} catch (IOException e) {
			e.printStackTrace();
		}
		prefsEditor.commit();
	}

	public static Object fetchObjectFromPreference(Activity activity, String pref, String keyName) {
		SharedPreferences mPrefs = activity.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
		Object object = null;
		// Same null handling as fetchListFromPreference: an absent key and a failed deserialize
		// both return null.
		String check = mPrefs.getString(keyName, null);
		if (check != null) {
			try {
				object = ObjectSerializer.deserialize(check);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * Used to store String value in shared preference.
	 * 
	 * @param activity
	 * @param pref
	 * @param keyName
	 * @param value
	 */
	public static void saveStringvalueInPreference(Activity activity, String pref, String keyName, String value) {
		SharedPreferences mPrefs = activity.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
		Editor prefsEditor = mPrefs.edit();
		prefsEditor.putString(keyName, value);
		prefsEditor.commit();
	}

	/**
	 * This overload and the two below store the value with its own type, so it must be read back
	 * with a getter of that type; SharedPreferences throws ClassCastException when a key holds
	 * another type.
	 */
	public static void saveStringvalueInPreference(Activity activity, String pref, String keyName, long value) {
		SharedPreferences mPrefs = activity.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
		Editor prefsEditor = mPrefs.edit();
		prefsEditor.putLong(keyName, value);
		prefsEditor.commit();
	}

	public static void saveStringvalueInPreference(Activity activity, String pref, String keyName, int value) {
		SharedPreferences mPrefs = activity.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
		Editor prefsEditor = mPrefs.edit();
		prefsEditor.putInt(keyName, value);
		prefsEditor.commit();
	}

	public static void saveStringvalueInPreference(Activity activity, String pref, String keyName, boolean value) {
		SharedPreferences mPrefs = activity.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
		Editor prefsEditor = mPrefs.edit();
		prefsEditor.putBoolean(keyName, value);
		prefsEditor.commit();
	}

	/**
	 * Used to retrieve String value from shared preference.
	 * 
	 * @param activity
	 * @param pref
	 * @param keyName
	 * @return
	 */

	public static String fetchStringvalueFromPreference(Activity activity, String pref, String keyName) {
		SharedPreferences mPrefs = activity.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
		// Returns null when the key is absent.
		return mPrefs.getString(keyName, null);
	}

	public static long fetchLongvalueFromPreference(Activity activity, String pref, String keyName) {
		SharedPreferences mPrefs = activity.getSharedPreferences(pref, android.content.Context.MODE_PRIVATE);
		// Returns 0 when the key is absent, so a stored 0 and a missing key look the same; the key
		// must have been written by the long overload.
		return mPrefs.getLong(keyName, 0);
	}

	public static void saveCountryAndCurrentLatLonInPreference(Activity activity, Object obj) {

		SharedPreferences mPrefs = activity.getSharedPreferences("countryAndlatlonInfo",
				android.content.Context.MODE_PRIVATE);
		Editor prefsEditor = mPrefs.edit();
		try {
			// This file and key are fixed and must match the ones read in
			// fetchCountryAndCurrentLatLonInPreference.
			prefsEditor.putString("coundry_and_latlon", ObjectSerializer.serialize(obj));
		} catch (IOException e) {
			e.printStackTrace();
		}
		prefsEditor.commit();
	}

	public static Object fetchCountryAndCurrentLatLonInPreference(Activity activity) {
		SharedPreferences mPrefs = activity.getSharedPreferences("countryAndlatlonInfo",
				android.content.Context.MODE_PRIVATE);
		Object checkCountryAndLatlon = null;
		try {
			// The stored string goes to deserialize without a null check, so what a call made
			// before any save returns depends on how ObjectSerializer handles null.
			checkCountryAndLatlon = ObjectSerializer.deserialize(mPrefs.getString("coundry_and_latlon", null));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return checkCountryAndLatlon;
	}

	public static void saveIsLogedIn(Activity activity, boolean isLogedIn) {
		SharedPreferences mPrefs = activity.getSharedPreferences(PREFERENCE_NAME, android.content.Context.MODE_PRIVATE);
		Editor prefsEditor = mPrefs.edit();
		prefsEditor.putBoolean("IsLogedIn", isLogedIn);
		prefsEditor.commit();
	}

	public static boolean getIsLogedIn(Activity activity) {
		SharedPreferences mPrefs = activity.getSharedPreferences(PREFERENCE_NAME, android.content.Context.MODE_PRIVATE);
		// Defaults to false, so the user counts as not logged in until saveIsLogedIn(true) has
		// been called.
		return mPrefs.getBoolean("IsLogedIn", false);
	}

	public static void saveIsLockedWordSelected(Activity activity, boolean isLockedWordSelected) {
		SharedPreferences mPrefs = activity.getSharedPreferences(PREFERENCE_NAME, android.content.Context.MODE_PRIVATE);
		Editor prefsEditor = mPrefs.edit();
		prefsEditor.putBoolean("IsLockedWordSelected", isLockedWordSelected);
		prefsEditor.commit();
	}

	public static boolean getIsLockedWordSelected(Activity activity) {
		SharedPreferences mPrefs = activity.getSharedPreferences(PREFERENCE_NAME, android.content.Context.MODE_PRIVATE);
		// Defaults to false until saveIsLockedWordSelected is called.
		return mPrefs.getBoolean("IsLockedWordSelected", false);
	}
}

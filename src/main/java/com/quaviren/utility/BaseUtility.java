/*
 * Static helpers shared by the screens: dialog and progress builders, external-storage and network
 * checks, and SharedPreferences persistence of one serialized object. They also copy a raw
 * resource to a file, replace fragments, navigate between activities with optional transitions,
 * look up resources and assets, send mail and report a screen density label. The storage flags and
 * the activity list are static state shared by every caller. The flags are refreshed on each
 * query, while the list is appended to by saveActivityStack and handed out as-is. Several methods
 * print and swallow their exceptions, so callers see null, a missing file or no navigation instead
 * of an exception.
 */
package com.quaviren.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.quaviren.animation.ActivitySwitcher;
import com.quaviren.numbercrunchpaid.LoginActivity;
import com.quaviren.utility.dialogs.CustomAlertDialog;
import com.quaviren.utility.dialogs.DialogCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class BaseUtility {
	/**
	 * Cached results of the last checkSDStatus call; the public getters refresh them before
	 * reading.
	 */
	private static boolean isSDAvailable = false;
	private static boolean isSDWritable = false;
	/**
	 * Lives for the whole process and holds Activity references appended by saveActivityStack.
	 * getActivitiesStack returns this same list, not a copy.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();

	public static Dialog showMessageWithCallback(String positiveBtnName, String negativeBtnName, String tite, String message, boolean isSingleBtn, boolean isCancalable,
			Activity activity, DialogCallback dialogCallback) {
        // The dialog is already shown when returned, so callers need not call show().
        CustomAlertDialog dialog = new CustomAlertDialog(activity, positiveBtnName, negativeBtnName, tite, message, isSingleBtn, dialogCallback);
        dialog.setCancelable(isCancalable);
        dialog.show();
		return dialog;
	}

	private static void checkSDStatus() {
		String state = Environment.getExternalStorageState();
		// These strings match Environment.MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY. Read-only
		// media counts as available but not writable, and every other state clears both flags.
		if ("mounted".equalsIgnoreCase(state)) {
			isSDAvailable = true;
			isSDWritable = true;
		} else if ("mounted_ro".equalsIgnoreCase(state)) {
			isSDAvailable = true;
			isSDWritable = false;
		} else {
			isSDAvailable = false;
			isSDWritable = false;
		}
	}

	public static boolean isSDAvailable() {
		checkSDStatus();
		return isSDAvailable;
	}

	public static boolean isSDWritable() {
		checkSDStatus();
		return isSDWritable;
	}

	/**
	 * Configured but not shown; the caller must call show(), unlike with showProgressDialog.
	 */
	public static ProgressDialog setProgressDialog(Context context, String title, String massage, boolean cancelable) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(cancelable);
		progressDialog.setTitle(title);
		progressDialog.setMessage(massage);
		return progressDialog;
	}

	public static CustomProgressDialog getCustomProgressDialog(Activity activity, String massage, boolean cancelable) {
		return new CustomProgressDialog(activity, massage, cancelable);
	}

	// If connectivity is available then return true
	public static boolean checkConnectivity(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// All three checks must pass: a null active network, or one that is not connected or not
		// available, gives false.
		if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	public static void saveObject(Activity activity, Serializable object, String nameOfPref) {
		SharedPreferences prefObject = activity.getSharedPreferences(nameOfPref, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefObject.edit();
		try {
			// The key is fixed, so each preferences file holds one saved object, and a second save
			// to the same name replaces the first. If serialization throws, commit still runs,
			// leaving that key unchanged.
			editor.putString("BuildTeamList", ObjectSerializer.serialize(object));
		} catch (IOException e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Reads the entry saveObject writes, key BuildTeamList in the file named nameOfPref, and
	 * returns null when deserialization throws.
	 */
	public static Object getSavedObject(Activity activity, String nameOfPref) {
		Object object = null;
		SharedPreferences sharedPreferences = activity.getSharedPreferences(nameOfPref, Activity.MODE_PRIVATE);
		try {
			// When the key is absent, getString returns null, and that null is passed straight to
			// deserialize.
			object = ObjectSerializer.deserialize(sharedPreferences.getString("BuildTeamList", null));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static SharedPreferences getPrefrance(Activity activity, String nameOfPref) {
		return activity.getSharedPreferences(nameOfPref, Activity.MODE_PRIVATE);
	}

	public static void saveActivityStack(Activity activity) {
		activities.add(activity);
	}

	public static ArrayList<Activity> getActivitiesStack() {
		return activities;
	}

	/**
	 * Copies raw resource rawResId into file after creating filePath's directories. Errors are
	 * printed, not thrown.
	 */
	public static void saveDataToSDCard(Activity activity, File filePath, File file, int rawResId) {
		try {
			filePath.mkdirs();
			InputStream is = activity.getResources().openRawResource(rawResId);
			OutputStream os = new FileOutputStream(file);
			// The buffer is sized from is.available(), filled by one read, and then written out
			// whole.
			byte[] data = new byte[is.available()];
			is.read(data);
			os.write(data);
			is.close();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void startFragment(Bundle bundle, Fragment[] fragment, int resourceId) {
		// fragment[0] is used only for its FragmentManager; fragment[1] replaces whatever is in
		// container resourceId. The arguments are set before commit, because setArguments must be
		// called before the fragment is attached.
		FragmentManager fm = fragment[0].getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		fragment[1].setArguments(bundle);
		ft.replace(resourceId, fragment[1]);
		ft.commit();
	}

	/**
	 * Same replacement as above, but fragment[1]'s arguments are left untouched.
	 */
	public static void startFragment(Fragment[] fragment, int resourceId) {
		FragmentManager fm = fragment[0].getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(resourceId, fragment[1]);
		ft.commit();
	}

	public static void startNextActivity(Activity activity, String className, Bundle bundle) {
		Context context = activity.getApplicationContext();
		String packageName = context.getPackageName();
		Class<?> c = null;
		if (className != null) {
			try {
				// className is relative to the application package, so "MainActivity" resolves to
				// packageName + ".MainActivity". A failed lookup leaves c null and is only
				// printed.
				c = Class.forName(packageName + "." + className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(context, c);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	public static void startNextActivityFor3DRotation(final Activity activity, Class className, Bundle bundle,View v,WindowManager wm) {
		final Intent intent = new Intent(activity, className);
		intent.putExtras(bundle);
		
		// NO_ANIMATION suppresses the system transition, so only the ActivitySwitcher animation is
		// seen. The start and finish run in the listener, after that animation ends.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ActivitySwitcher.animationOut(v, wm, new ActivitySwitcher.AnimationFinishedListener() {
			@Override
			public void onAnimationFinished() {
				activity.startActivity(intent);
                activity.finish();
			}
		});
	}

	public static void startNextActivity(Activity activity, String className) {
		Context context = activity.getApplicationContext();
		String packageName = context.getPackageName();
		Class<?> c = null;
		if (className != null) {
			try {
				c = Class.forName(packageName + "." + className);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		// A target of "LoginActivity" starts nothing. The current activity is finished unless it
		// is itself a LoginActivity; for example, a LoginActivity calling with "MainActivity"
		// starts it and stays on the back stack.
		if (!className.equals("LoginActivity")) {
			Intent intent = new Intent(context, c);
			activity.startActivity(intent);
		}
		if (!(activity instanceof LoginActivity))
			activity.finish();
	}

	public static void startNextActivity(Activity activity, Class className) {
		Intent intent = new Intent(activity, className);
		activity.startActivity(intent);
		// These two overloads keep the caller open and apply the platform slide animations to the
		// transition.
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public static void startNextActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Shown immediately, unlike setProgressDialog.
	 */
	public static ProgressDialog showProgressDialog(Activity activity, String message, boolean isCancelable) {
		ProgressDialog pd = null;
		pd = new ProgressDialog(activity);
		pd.setMessage(message);
		pd.setCancelable(isCancelable);
		pd.show();
		return pd;
	}

	/**
	 * @Description: getResIdName
	 * @param : idName ,activity ,defPackage ,resourceType
	 * @return: int
	 * */
	public static int getResIdName(String idName, Activity activity, String defPackage, String resourceType) {
		// Arguments are reordered into getIdentifier's name, type, package order; an unknown name
		// gives 0.
		return activity.getResources().getIdentifier(idName, resourceType, defPackage);
	}

	/**
	 * Loads a drawable from an asset file
	 * 
	 * @param activity
	 * @param filename
	 * @return the drawable, or null if it could not be loaded
	 */
	public static Drawable loadDataFromAsset(Activity activity, String filename) {
		Drawable d = null;
		try {
			// Any failure, such as a missing asset, is printed and leaves d null.
			d = Drawable.createFromStream(activity.getAssets().open(filename), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Opens a chooser to send an e-mail with the given address, subject and body
	 */

	public static void sendMail(String emailID, String subjectOfMail, String body, Activity activity) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// The chooser offers apps that handle the message/rfc822 type. An
		// ActivityNotFoundException is printed rather than thrown.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { emailID });
		i.putExtra(Intent.EXTRA_SUBJECT, subjectOfMail);
		i.putExtra(Intent.EXTRA_TEXT, body);
		try {
			activity.startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	public static String getResolution(Context context) {
		String ratio = "hdpi";
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// densityDpi is mapped onto the four buckets below. They cover every int, so the initial
		// "hdpi" is always replaced; for example, 120 gives ldpi.
		int screenDensity = displayMetrics.densityDpi;
		// A densityDpi of 200 gives mdpi, 240 to 319 gives hdpi, and 320 or more gives xhdpi.
		if (screenDensity < DisplayMetrics.DENSITY_MEDIUM)
			ratio = "ldpi";
		else if (screenDensity >= DisplayMetrics.DENSITY_MEDIUM && screenDensity < DisplayMetrics.DENSITY_HIGH)
			ratio = "mdpi";
		else if (screenDensity >= DisplayMetrics.DENSITY_HIGH && screenDensity < DisplayMetrics.DENSITY_XHIGH)
			ratio = "hdpi";
		else if (screenDensity >= DisplayMetrics.DENSITY_XHIGH)
			ratio = "xhdpi";

		return ratio;
	}
}

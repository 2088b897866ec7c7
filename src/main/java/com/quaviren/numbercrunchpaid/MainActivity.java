/*
 * Acts as the launch screen. It sets the theme and full-screen layout flags, stores a layout size
 * string taken from the inflated layout, and restores paid-user state either from a persisted flag
 * or from a freebies preference combined with registration. On each start it stores the screen
 * size in dp and adds an ImageView for each drawable in two fixed lists to a container. The first
 * time the window gains focus, a SplashTask waits 30 ms off the main thread and then clears that
 * container, opens LoginActivity and finishes this activity.
 */
package com.quaviren.numbercrunchpaid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.localytics.android.Localytics;
import com.quaviren.MyApplication;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.utility.BaseUtility;
import com.quaviren.utility.CommonUtility;
import com.quaviren.utils.Utils;

import java.lang.reflect.Method;

@SuppressWarnings("ALL")
public class MainActivity extends BaseActivity {

    // Splash screen timer
    private static final int splash_time = 30;
    private boolean animationStarted = false;

    private ViewGroup testNest;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views use
        // it.
        setTheme(R.style.AppTheme);
        // These flags let the content be laid out behind the status and navigation bars.
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        TextView layoutSizeLBL = (TextView) findViewById(R.id.layoutsize);
        // The size string is the text of a view in the inflated layout, so it depends on which
        // activity_main resource variant the system picked.
        String layoutSize = layoutSizeLBL.getText().toString();

        MyApplication.getInstance().setLayoutSize(layoutSize);

        // First path: the paid flag was persisted on an earlier launch, so paid mode is restored
        // and ads are stopped.
        boolean paidUser = Utils.getPersistPaidUser();
        if (paidUser) {
            MyApplication.getInstance().setPaidUser();
            Utils.passedPaidUserVerified();
            AnimalConfig.getInstance().resetAnimalStatus();
            MyApplication.getInstance().STOPADS();
        }
        // Second path: a stored freebies value of true plus a registered paid user grants paid
        // mode. The isPaidUser check skips this branch when the first branch already ran. For
        // example, with no persisted flag, freebies true and registered true, this branch runs and
        // persists the flag, so the next launch takes the first path.
        if (getFreebies() && MyApplication.getInstance().isPaidUserRegistered() && !MyApplication.getInstance().isPaidUser()) {
            MyApplication.getInstance().setPaidUser();
            Utils.setPersistPaidUser();
            Utils.passedPaidUserVerified();
            AnimalConfig.getInstance().resetAnimalStatus();
            MyApplication.getInstance().STOPADS();
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus can be gained many times; the flag makes sure only one SplashTask is ever started
        // for this activity.
        if (hasFocus && !animationStarted) {
            animationStarted = true;
            //A new thread to display a splash screen
            SplashTask st = new SplashTask();
            st.execute();
            super.onWindowFocusChanged(hasFocus);
        }
    }

    // Stores the real screen size, in dp, on API 17 and above
    public void calculateScreenDimensions() {
        Display display = getWindowManager().getDefaultDisplay();
        // On API 17 and above, getRealMetrics gives the full display size including system bars.
        // For example, 1080x1920 px at density 3.0 gives 360x640 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            int width = realMetrics.widthPixels;
            int height = realMetrics.heightPixels;
            float scalefactor = realMetrics.density;
            double dwidth = width / scalefactor;
            double dheight = height / scalefactor;
            // A new array is created on each call, with width in dp at index 0 and height in dp at
            // index 1.
            MyApplication.getInstance().ADJUSTSIZE = new double[2];
            MyApplication.getInstance().ADJUSTSIZE[0] = dwidth;
            MyApplication.getInstance().ADJUSTSIZE[1] = dheight;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                int width = (Integer) mGetRawW.invoke(display);
                int height = (Integer) mGetRawH.invoke(display);
            } catch (Exception ex) {
                int width = display.getWidth();
                int height = display.getHeight();
                Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
            }
        } else {
            int width = display.getWidth();
            int height = display.getHeight();
        }
    }

    private void setSomeValues() {
        calculateScreenDimensions();

        testNest = (ViewGroup) findViewById(R.id.testNest);

        ImageView imageView;
        int[] pids = new int[]{
                R.drawable.planet_00,
                R.drawable.planet_01,
                R.drawable.planet_02,
                R.drawable.planet_03,
                R.drawable.planet_04,
                R.drawable.planet_05,
                R.drawable.planet_06,
                R.drawable.planet_07,
                R.drawable.planet_08,
                R.drawable.planet_09
        };

        // Adds one ImageView per planet drawable, in array order, to the testNest container.
        for (int i = 0; i < pids.length; i++) {
            imageView = new ImageView(this, null);
            imageView.setImageResource(pids[i]);

            testNest.addView(imageView);
        }

        String[] images = new String[]{
                "alert_bg",
                "backglow",
                "butterfly_01",
                "butterfly_02",
                "jarcap_01",
                "jar_01",
                "whiteglow_01",
                "userprofile_0n",
                "undobutton_01",
                "survivalguide_01",
                "survivalguide_02",
                "survivalguide_03",
                "score_box_01",
                "restoreicon_01",
                "number_box_01",
                "number_box_02",
                "iapbutton_02",
                "hintbutton_01",
                "feather_01",
                "episodetheme_01",
                "bt_01",

                "alert_background",
                "menubutton_main"
        };

        int iconId;
        for (int i = 0; i < images.length; i++) {
            imageView = new ImageView(this, null);
            String imageName = images[i];
            // The drawable id is looked up by name at runtime, so each name must match a drawable
            // resource.
            iconId = CommonUtility.getResourceId(MainActivity.this, imageName, "drawable");
            imageView.setImageResource(iconId);
            testNest.addView(imageView);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so each restart before the splash finishes adds another full set of
        // image views; startNextActivity removes them all.
        setSomeValues();
    }

    /**
     * Returns true only when the key exists and its stored value is true. A missing key, a false
     * value or any exception while reading (for example, ClassCastException when the key holds a
     * non-boolean) gives false.
     */
    private Boolean getFreebies() {
        SharedPreferences preference = MyApplication.getInstance().preferences;
        try {
            boolean blnP = preference.contains("com.quaviren.numbercrunch.freebies");
            Boolean pret = preference.getBoolean("com.quaviren.numbercrunch.freebies", false);
            if (blnP && pret) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes each new intent delivered to this activity on to Localytics.
        Localytics.onNewIntent(this, intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * Asynchronous task which waits briefly, then moves on to the login screen
     */
    private class SplashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Thread.sleep takes milliseconds, so the splash waits 30 ms on a background
                // thread before moving on.
                Thread.sleep(splash_time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, which startNextActivity needs because it
            // removes views and starts an activity.
            startNextActivity();
        }
    }

    private void startNextActivity() {
        testNest.removeAllViews();
        BaseUtility.startNextActivity(MainActivity.this, LoginActivity.class);
        // Finishing removes the splash from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }

}

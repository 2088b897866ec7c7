/*
 * Application object that starts the analytics and crash SDKs, a greenDAO session, a private
 * preferences file and several singletons when the process starts, then serves as a global hub
 * through a static instance set in its constructor. The no-ads flag and a JSON-serialized
 * MatrixState saved game live in that preferences file. Screen size in pixels and in dp is
 * measured once and cached for ratio-based scaling. The class also shows progress dialogs, wraps
 * LocalBroadcastManager, and checks connectivity by asking ConnectivityManager first and then
 * making a blocking HTTP probe on an AsyncTask.
 */
package com.quaviren;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.google.gson.Gson;
import com.localytics.android.Localytics;
import com.quaviren.constants.AnimalConfig;
import com.quaviren.constants.ConfigurationConst;
import com.quaviren.constants.Constants;
import com.quaviren.entities.DaoMaster;
import com.quaviren.entities.DaoSession;
import com.quaviren.helpers.InAPPHelper;
import com.quaviren.managers.CacheManager;
import com.quaviren.managers.SoundManager;
import com.quaviren.models.MatrixState;
import com.splunk.mint.Mint;
import com.tune.Tune;
import com.tune.ma.application.TuneActivityLifecycleCallbacks;

import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.greendao.database.Database;

public class MyApplication extends MultiDexApplication {

    public boolean loggedout = true;
    public AccessToken accessToken;

    /**
     * Paid-user flags are held only in memory: nothing here persists them, so each new process
     * starts with both false until setPaidUser or paidUserREgistered runs.
     */
    private  boolean mPaidUserRegistered = false;
    private  boolean mPaidUser = false;

    /**
     * Assigned in the constructor, so getInstance returns this object as soon as Android has
     * constructed the Application, even before onCreate has run.
     */
    private static MyApplication instance;
    private DaoSession daoSession;

    private Context mContext;

    public ProgressDialog myPd = null;
    public SuperActivityToast myToast = null;
    public SharedPreferences preferences;

    /**
     * Both caches are filled on first use by ScreenSize and adjSize and are never recomputed
     * afterwards.
     */
    public Point SCREENSIZE = null;
    public double[] ADJUSTSIZE = null;
    private SweetAlertDialog waitDialog;

    public boolean loggedOut;
    public boolean mNO_ADS = false;
    public boolean isPaidAPP1 = false;

    public MyApplication() {

        instance = this;
    }
    public static MyApplication getInstance() {
        return instance;

    }
    @Override
    public void onCreate() {

        super.onCreate();

        mContext = getApplicationContext();

        FacebookSdk.sdkInitialize(getApplicationContext());


        accessToken = AccessToken.getCurrentAccessToken();
        AppEventsLogger.activateApp(this);

        // Let's setup Localytics

        Localytics.autoIntegrate(this);

        setupDB();

        // Must be assigned before checkAdsSetting, STOPADS and the saved-game methods run, because
        // they all dereference getInstance().preferences.
        preferences =getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);

        CacheManager.getInstance();
        InAPPHelper.getInstance();

        // Restores the persisted no-ads choice into mNO_ADS at launch; STOPADS rewrites the same
        // true value to preferences.
        if (checkAdsSetting() || mPaidUser) {
            STOPADS();
        }
        AnimalConfig.getInstance();
        getSoundManager();


        Mint.initAndStartSession(this, ConfigurationConst.mintKey);


        // Fire up the SDK

        // ! COPY YOUR MAT ADVERTISER ID AND HASH KEY HERE !
        Tune.init(this, "YOUR_TUNE_ADVERTISER_ID", "YOUR_TUNE_CONVERSION_KEY");

        // The Activity Listener calls startAction and stopAction automatically,
        // using the class name of the Activity as the action name.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Activity lifecycle callbacks exist only from API 14, hence the version guard.
            registerActivityLifecycleCallbacks(new TuneActivityLifecycleCallbacks());
        }

    }

    public void  paidUserREgistered(){mPaidUserRegistered = true; };
    public boolean isPaidUserRegistered(){return mPaidUserRegistered;};
    public boolean isPaidUser(){return mPaidUser;};

    public void  setPaidUser(){mPaidUser = true; };

    /**
     * commit writes synchronously and blocks the calling thread until the write finishes; its
     * boolean success result is ignored here.
     */
    public  void savePreferenceBoolean(String key,boolean val) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, val);
        editor.commit();



    }

    public  void savePreferenceInteger(String key,int val) {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);
        editor.commit();

    }

    private String layoutSize;
    public void setLayoutSize(String size) {

      layoutSize = size;

    }

    public String getLayoutSize() {

       return layoutSize;

    }

    /**
     * When the key is absent the result is 0 whatever Default is, because Default is overwritten.
     * For example, checkPreferenceInteger("x", 5) on a fresh install returns 0.
     */
    public int checkPreferenceInteger(String pref, int Default) {

        boolean keyExists = preferences.contains(pref);
        int value = preferences.getInt(pref, Default);
        if (!keyExists) value = 0;
        return value;

    }

    /**
     * Same pattern as the integer version: a missing key yields false regardless of Default.
     */
    public boolean checkPreference(String pref, boolean Default) {

        boolean keyExists = preferences.contains(pref);
        boolean value = preferences.getBoolean(pref, Default);

        if (!keyExists) value = false;

        return value;
    }

    public static final boolean ENCRYPTED = false;
    /**
     * Returns null when no game is stored, or when reading or parsing the stored JSON throws; any
     * exception is swallowed into null.
     */
    public MatrixState getSavedGame() {

        SharedPreferences preferences = getInstance().preferences;
        MatrixState ms = null;

        try {
            String model = "";
            boolean keyExists = preferences.contains("com.quaviren.numbercrunch.savedgame");
            model = preferences.getString("com.quaviren.numbercrunch.savedgame", null);

            if (keyExists && model != null) {
                Gson gson = new Gson();
                 ms = gson.fromJson(model, MatrixState.class);
            }

        } catch (Exception e) {
            ms = null;

        }


        return ms;
    }

    /**
     * After removal, getSavedGame returns null until SaveGame stores a new state.
     */
    public void ClearGame() {


        SharedPreferences preferences = getInstance().preferences;

        SharedPreferences.Editor editor = preferences.edit();

        editor.remove("com.quaviren.numbercrunch.savedgame");

        editor.commit();



    }

    /**
     * A null state is ignored rather than clearing the stored game; ClearGame is the way to remove
     * it.
     */
    public void SaveGame(MatrixState ms) {

        Gson gson = new Gson();

        if (ms != null) {
            String msstr = gson.toJson(ms);

            SharedPreferences preferences = getInstance().preferences;

            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("com.quaviren.numbercrunch.savedgame", msstr);

            editor.commit();

        }
    }
    /**
     * True only when the key exists and holds true; a missing key or a read exception both give
     * false.
     */
    public boolean checkAdsSetting()
    {
        boolean adset = false;
        SharedPreferences preferences = getInstance().preferences;
        try {
            boolean keyExists = preferences.contains("com.quaviren.numbercrunch.noads");
            adset = preferences.getBoolean("com.quaviren.numbercrunch.noads", false);
            if (keyExists && adset)
                adset = true;
            else
                adset = false;
        } catch (Exception e) {
            adset = false;
        }
        return adset;
    }
    /**
     * Sets the in-memory flag and persists it. Nothing in this class ever writes false back, so
     * once set, ads stay off across launches via onCreate.
     */
    public void STOPADS() {
        mNO_ADS = true;

        SharedPreferences preferences = getInstance().preferences;

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("com.quaviren.numbercrunch.noads", true);

        editor.commit();


    }
    public boolean NOADS() {
        return mNO_ADS;
    }


    public void makeWait(Context c,String msg)
    {
        // Runs only while no wait dialog is showing; otherwise the call does nothing.
        if(waitDialog==null || !waitDialog.isShowing()) {
            // Replaces the field with a fresh dialog bound to the caller's context, so that
            // context must be an Activity that can host a window.
            waitDialog = new SweetAlertDialog(c, SweetAlertDialog.PROGRESS_TYPE);
            waitDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            waitDialog.setCancelable(false);
            waitDialog.setTitleText(msg);
            waitDialog.show();
        }
    }

    public void setWaitPD(SuperActivityToast d) {
        myToast =d;

    }

    /**
     * Dismisses the stored toast but keeps the reference, so a later call dismisses the same toast
     * again.
     */
    public void disissPD() {

        if (myToast != null) {
            myToast.dismiss();

        }

    }
    /**
     * Created a progress dialog
     * @param c -- Context
     * @param msg -- Message to display
     */
    public void showWait(Context c,String msg) {

        // Unlike makeWait, this always creates a new dialog. If one is already showing, its
        // reference is overwritten and dismissWait can then close only the newest one.
        waitDialog = new SweetAlertDialog(c, SweetAlertDialog.PROGRESS_TYPE);
        waitDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        waitDialog.setCancelable(false);
        waitDialog.setTitleText(msg);
        waitDialog.show();
    }
    /**
     * Call when the progress dialog no longer needed.
     */
    public void dismissWait() {

        // The reference is kept after dismissing; makeWait treats a non-showing dialog as absent
        // and builds a new one.
        if(waitDialog!=null)
            waitDialog.dismiss();

    }

    /**
     * Setup DB
     */
    private void setupDB()
    {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes,
        // so stored rows do not survive a schema upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "ServerWzodb");
        // Opens or creates the database synchronously on the main thread during onCreate.
        Database db = helper.getWritableDb();

        DaoMaster daoMaster = new DaoMaster(db);

        // Create our data access helper
        daoSession = daoMaster.newSession();
    }



    /**
     * Get access to data access helper
     */
    public DaoSession getDaoSession()
    {
        return daoSession;
    }


    /**
     * Returns a Context
     */
    public Context getAppContext()
    {
        return mContext;
    }

    /**
     * Size of the default display in pixels, measured on the first call; later rotations do not
     * change the cached Point.
     */
    public Point ScreenSize() {

        if (SCREENSIZE == null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            SCREENSIZE = new Point();
            display.getSize(SCREENSIZE);
        }
        return SCREENSIZE;
    }

    // Screen width and height in dp
    public double[] adjSize() {

        if (ADJUSTSIZE == null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            int heightPixels = metrics.heightPixels;

            float scaleFactor = metrics.density;

            double widthDp = (double) widthPixels / metrics.density;
            double heightDp = (double) heightPixels / metrics.density;

            ADJUSTSIZE = new double[2];
            ADJUSTSIZE[0] = widthDp;
            ADJUSTSIZE[1] = heightDp;
        }

        return ADJUSTSIZE;

    }

    /**
     * Scale of the device's dp height relative to the reference height; values above 1 mean a
     * taller screen than the reference.
     */
    public double HEIGHT_RATIO() {

        return adjSize()[1]/ ConfigurationConst.STD_HEIGHT;
    }
    public double WIDTH_RATIO() {

        return adjSize()[0]/ ConfigurationConst.STD_WIDTH;
    }

    /**
     * Masks out the size bits of screenLayout; any value other than the four known buckets,
     * including SCREENLAYOUT_SIZE_UNDEFINED, maps to "undefined".
     */
    public String getSizeName() {
        Configuration config = mContext.getResources().getConfiguration();

        int screenLayout = mContext.getResources().getConfiguration().screenLayout;
        String sSize;
        switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {

            case Configuration.SCREENLAYOUT_SIZE_SMALL:

                sSize = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sSize = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sSize = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sSize = "xlarge";
                break;
            default:
                sSize = "undefined";
        }

        return sSize;

    }
    /**
     * Returns the raw masked value: 1 to 4 for small to xlarge, and 0 when undefined.
     */
    public int getSizeNumber() {

        Configuration config = mContext.getResources().getConfiguration();

        int screenLayout = mContext.getResources().getConfiguration().screenLayout;
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

 

    private SoundManager soundManager;

    /**
     * Created lazily on the first call; onCreate calls this so the manager exists from startup.
     */
    public SoundManager getSoundManager()
    {
        if (soundManager == null)
        {
            soundManager = new SoundManager(this);
        }
        return soundManager;
    }

    /**
     * Overloads Context.sendBroadcast with a String action; delivery goes through
     * LocalBroadcastManager, so only receivers in this process registered via registerBroadcast
     * get it.
     */
    public void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


    }

    /**
     * Receivers read the product id from the "sku" extra.
     */
    public void sendBroadcastSKU(String action,String sku) {
        Intent intent = new Intent(action);
        intent.putExtra("sku",sku);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);


    }


    /**
     * Each registration should be paired with unRegisterBraodcast, which removes the receiver for
     * all of its actions.
     */
    public void registerBroadcast(BroadcastReceiver mMessageReceiver,String action) {

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter(action));



    }

    public void isRegisterBroadcast(BroadcastReceiver mMessageReceiver,String action) {


    }



    public void unRegisterBraodcast(BroadcastReceiver mMessageReceiver) {


        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);

    }

    /**
     * The cheap ConnectivityManager check runs first, so the HTTP probe with its 2000 ms connect
     * timeout happens only when a network is active.
     */
    public boolean checkReachability()
    {
        if(!this.isReachable())
            return false;


        return this.connectedToNetwork(2000);

    }

    public boolean checkReachabilityWithTimeout(int timeout)
    {
        if(!this.isReachable())
            return false;

        return this.connectedToNetwork(timeout);
    }

    /**
     * Reports only that a network link is up or coming up, not that the internet can be reached.
     */
    public boolean isReachable()
    {
         ConnectivityManager conman =
                (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conman.getActiveNetworkInfo();
        return netInfo != null
                && netInfo.isConnectedOrConnecting();
    }

    /**
     * get() blocks the calling thread until the background probe finishes. Interruption or an
     * execution failure is turned into false.
     */
    public boolean connectedToNetwork(int milliseconds)
    {

        boolean result = false;
        try {

            result = new checkConnection().execute(milliseconds).get();

        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Probes Constants.REACHABILITY_URL in the background; the timeout passed as the first
     * parameter applies to connecting.
     */
    class checkConnection extends AsyncTask<Integer, Void, Boolean> {
        private Exception exception;


        @Override
        protected Boolean doInBackground(Integer... params) {

            boolean result = false;
            try {
                int timeout = params[0];
                URL url = new URL(Constants.REACHABILITY_URL);
                HttpURLConnection urlc =
                        (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(timeout);
                urlc.connect();
                // Only HTTP 200 counts as reachable; a 204 or a 301 redirect response yields
                // false.
                result = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
                urlc.disconnect();
            } catch (Exception e) {
                // Kept only in this field; the caller just receives false.
                exception = e;
                result = false;
            }
            return result;

        }

        protected void onPostExecute(boolean result) {

        }
    }




}

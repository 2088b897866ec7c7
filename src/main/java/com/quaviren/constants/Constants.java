package com.quaviren.constants;

import com.quaviren.MyApplication;
import com.quaviren.numbercrunchpaid.R;

public class Constants {

    public static final String HOST = System.getProperty("numbercrunch.host", "http://127.0.0.1:8765");
    public static final String SECURE_HOST = HOST;          // the stand-in answers plain http only
    public static final String SERVICE_PATH = "/service";
    public static final String POST_PATH = "/post";
    public static final String REACHABILITY_URL = HOST + "/";  // MyApplication's reachability probe

    public static final String MYACTION = "myaction";

    // Keys of the in-memory session (SessionHelper)
    public static final String sessME = "sessME";
    public static final String sessMEMBERSTATUS = "sessMEMBERSTATUS";
    public static final String sessPOWERSTATUS = "sessPOWERSTATUS";

    public static final String klastLoginType = "com.quaviren.numbercrunch.lastLoginType";

    // Screen size in px, read from the application on first use of this class
    public static int SCREENWIDTH = MyApplication.getInstance().ScreenSize().x;
    public static int SCREENHEIGHT = MyApplication.getInstance().ScreenSize().y;

    // Largest sum a down swipe may make: tile images exist for 1 to 9 only
    public static final int MAXADDNUMBER = 9;
    // Butterfly count from which the second image is used and the game-over music is "win"
    public static final int butterflymilestone = 10;

    public static void PLAY_SOUND_CLICK() {
        MyApplication.getInstance().getSoundManager().playSound(R.raw.click);
    }
}

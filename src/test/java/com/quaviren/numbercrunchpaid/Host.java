package com.quaviren.numbercrunchpaid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Android's part, played by Robolectric: starts activities as the system would, runs the main looper. */
public final class Host {
    private Host() {
    }

    /** Starts the launcher activity and follows each activity it starts until none starts another. */
    public static Activity launch() throws Exception {
        // the device's own id, which every Android device has and Robolectric leaves unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5b8e2c1f4a7d9e30");
        // a device plays the game's music: tracks of two minutes
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120_000, 0));
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(pkg, info.activityInfo.name));
        Activity current = start(intent);
        for (Activity next = follow(); next != null; next = follow()) current = next;
        return current;
    }

    /** Waits up to two seconds for an activity of this app to be started, and starts it; null if none. */
    public static Activity follow() throws Exception {
        for (int i = 0; i < 100; i++) {
            settle(20);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) continue;
            if (intent.getComponent() == null) {
                // an activity of another app (such as the account picker) opens over this one
                System.out.println("Other app asked for: " + intent.getAction());
                continue;
            }
            return start(intent);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // the window gets its focus after its first frame
        settle(50);
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Runs the main looper for ms of its clock in 10 ms steps of at most 200 messages each (the
     * game's falling columns post themselves again at once; on a device the frames come between),
     * letting other threads (network, tasks) answer meanwhile.
     */
    public static void settle(long ms) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 200 && !looper.isIdle(); i++) looper.runOneTask();
            Thread.sleep(2);
        }
    }

    /** Clicks a view as a finger would and lets the app answer. */
    public static void click(View view) throws InterruptedException {
        view.performClick();
        settle(500);
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The view of the popup fragment on top, or null when none is open. */
    public static View top(Activity activity) {
        FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        int n = fm.getBackStackEntryCount();
        return n == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(n - 1).getName()).getView();
    }

    /** The shown button with this text below root, or null. */
    public static Button button(View root, String text) {
        if (root instanceof Button && root.isShown() && ((Button) root).getText().toString().equals(text)) {
            return (Button) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Button b = button(((ViewGroup) root).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }

    /** Texts of the dialog on screen, or null. */
    public static List<String> dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : texts(d.getWindow().getDecorView());
    }

    public static void clickDialog(String text) throws Exception {
        click(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

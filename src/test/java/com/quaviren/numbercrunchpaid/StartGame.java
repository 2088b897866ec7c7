package com.quaviren.numbercrunchpaid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start with Robolectric as its host: the game-server stand-in runs, Android creates
 * MyApplication from the manifest and starts the launcher activity, which hands on by itself. The
 * texts of the screen reached are printed and the screen is written to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        try (GameServerProcess server = new GameServerProcess()) {
            Activity screen = launch(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            for (String text : visibleTexts(screen.getWindow().getDecorView())) System.out.println("  " + text);
            File png = new File("target/start-screen.png");
            screenshot(screen, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }

    /** Starts the launcher activity and follows each activity it starts until none starts another. */
    static Activity launch(String pkg) throws Exception {
        // the device's own id, which every Android device has and Robolectric leaves unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5b8e2c1f4a7d9e30");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(pkg, info.activityInfo.name));
        Activity current = null;
        while (intent != null) {
            current = start(intent);
            intent = null;
            for (int i = 0; i < 200 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent == null) Thread.sleep(10);
            }
            if (intent != null && intent.getComponent() == null) {
                // an activity of another app (such as the account picker) opens over this one
                System.out.println("Other app asked for: " + intent.getAction());
                intent = null;
            }
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(visibleTexts(group.getChildAt(i)));
        }
        return texts;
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

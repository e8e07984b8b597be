/*
 * Each screen's wait has two steps. It first idles the main looper once and saves a screenshot. It
 * then polls the application shadow for the next started intent and builds that activity from it.
 * A screen that starts nothing within its wait, or starts an intent with no component, ends the
 * walk.
 */
package com.qualadex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.qualadex.android.activity.SplashActivity;
import com.qualadex.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches SplashActivity as the launcher does, lets its loader finish, follows each
 * activity that gets started, saves a PNG of each screen under target/screens/ and prints the chain of screens.
 * It first starts the backend replacement (stubs/, com.qualadex.backend.Backend) and points backend.url at it.
 * Surefire's default pattern leaves it out; it runs by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        Backend backend = new Backend(null);
        System.setProperty("backend.url", backend.getUrl());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        List<String> chain = new ArrayList<>();
        // Caps the walk at six screens, so screens that keep starting one another cannot loop
        // forever.
        for (int i = 0; activity != null && i < 6; i++) {
            Intent next = null;
            // Up to 300 polls of 100 ms each, so every screen gets about 30 s to start the next
            // one.
            for (int wait = 0; wait < 300 && next == null; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                // The screenshot is taken only after the first idle, so later polls do not
                // overwrite the file with the same index.
                if (wait == 0) {
                    save(activity, i);
                }
                // The application shadow records activity starts from any context, not only from
                // the current activity.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(100);
                }
            }
            chain.add(activity.getClass().getSimpleName());
            // An intent that names no class cannot be built with buildActivity, so the walk stops
            // there.
            if (next == null || next.getComponent() == null) {
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextClass = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            activity = Robolectric.buildActivity(nextClass, next).setup().get();
        }
        System.out.println("Screens: " + String.join(" -> ", chain));
        backend.stop();
    }

    private static void save(Activity activity, int index) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window that has not been
        // measured yet gets a 1x1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // File names start with the screen index, so the files sort in visit order.
        File file = new File("target/screens/" + index + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}

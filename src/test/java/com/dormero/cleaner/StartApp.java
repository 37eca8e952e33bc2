/*
 * Starts a stub server from the stubs/server-data folder and puts its address in the
 * booster.server system property. It then launches the activity named by the package's launcher
 * intent. Once the main looper has run its pending work, the whole decor view is drawn into a
 * bitmap of its own size and written as PNG. Every visible non-empty text is then printed,
 * depth-first. NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.dormero.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormero.cleaner.stub.BoosterServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, as a user starts it from the launcher:
 * {@code mvn -q test -Dtest=StartApp}. Saves the screen to target/start.png and prints its texts.
 * Its name matches no surefire default include, so a plain {@code mvn test} skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BoosterServer server = BoosterServer.start(0, new File("stubs/server-data"));
        System.setProperty("booster.server", server.getUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launcher intent, so the run follows whichever activity the
        // package declares for the launcher.
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs the work posted during startup so the screen has settled before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + cls.getName() + ", screen saved to " + png.getAbsolutePath());
        printTexts(root);
        server.stop();
    }

    private static void printTexts(View view) {
        // A hidden or gone view's whole subtree is skipped, even children that are visible
        // themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

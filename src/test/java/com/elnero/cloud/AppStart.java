package com.elnero.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.elnero.cloud.AppHarness.*;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as its host would (IMApplication, then the manifest's launcher activity), with
 * the backend stand-in in this process, follows the screens the app opens, plays a new user's part where a
 * screen waits for one (the guide's consent), and prints what each screen shows. PNGs of the screens go to
 * target/start/. Run by name: mvn -q test -Dtest=AppStart (not part of the suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shown;

    @Test
    public void start() throws Exception {
        server();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest names a launcher activity", launcher);
        Activity screen = open(launcher);
        while (screen != null) {
            if (screen instanceof com.elnero.cloud.activity.GuideActivity) {
                click(screen, R.id.guide_next);
                Dialog consent = dialog();
                show("GuideActivity: consent dialog", consent.getWindow().getDecorView());
                consent.findViewById(R.id.protocol_confirm).performClick();
            }
            screen = next();
        }
    }

    private Activity open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        waitUntil("the screen to settle", () -> true);
        show(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    /** The next screen the app starts by itself within a few seconds, or null when it waits for the user. */
    private Activity next() throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) return open(intent);
            waitUntil("a moment", () -> true);
            Thread.sleep(20);
        }
        return null;
    }

    private void show(String name, View root) throws Exception {
        System.out.println("== screen " + (++shown) + ": " + name);
        System.out.println("   " + texts(root));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/start");
            dir.mkdirs();
            File png = new File(dir, shown + "-" + name.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + png.getPath());
        }
    }
}

/*
 * One Robolectric test used as a launcher, not as a check of behaviour: it builds the start intent
 * from system properties, runs it through Host.start, lets the looper run a little longer, then
 * renders the decor view into target/start/<ActivitySimpleName>.png. Native graphics mode makes
 * the draw produce real pixels.
 */
package com.belderix.collages;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Starts the app the way Android does, with Robolectric as its host: a fresh install, storage
 * permission granted, the back-end stand-in running. It starts the manifest's launcher activity,
 * or the screen named by -Dstart.activity (with string extras from -Dstart.extra.KEY=VALUE), runs
 * the app until the preinstalled pack has been unpacked, writes a PNG of the screen and prints
 * where it wrote it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String screen = System.getProperty("start.activity");
        // A name starting with "." is taken relative to the app's package name, e.g.
        // ".ui.home.HomeActivityImpl" is appended to app.getPackageName().
        if (screen != null) {
            intent = new Intent().setClassName(app, screen.startsWith(".") ? app.getPackageName() + screen : screen);
        }
        // Each property start.extra.KEY=VALUE becomes a string extra named KEY, e.g.
        // -Dstart.extra.mode=edit adds extra "mode" with value "edit".
        for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
            String key = property.getKey().toString();
            if (key.startsWith("start.extra.")) {
                intent.putExtra(key.substring("start.extra.".length()), property.getValue().toString());
            }
        }
        // Frames come when the clock reaches their vsync, as on a device, so a screen with an
        // endless animation (the editor's pulsing help pin) still comes to rest between frames.
        ShadowChoreographer.setPaused(true);
        Activity activity = Host.start(intent);
        // A condition that is never true just runs all 10 steps, half a second of looper and real
        // time, so late posted work settles before the snapshot.
        Host.waitFor(() -> false, 10);

        View screenView = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws if its width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
        screenView.draw(new Canvas(bitmap));
        File png = new File("target/start/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when it fails to write, which fails the test instead of
            // leaving a broken PNG.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen of " + activity.getClass().getName() + " written to " + png.getAbsolutePath());
    }
}

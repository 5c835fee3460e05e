package com.garrero.booiespizza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.garrero.booiespizza.view.mainscreens.MobileHubActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README, "Start"): with the Garrero API stand-in running and the device in Logan Square, it
 * launches the app's launcher screen, runs it until the Mobile Hub shows, and saves a PNG of each screen under
 * target/start/. Not part of the test run: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends ApiTestCase {

    @Test
    public void start() throws Exception {
        placeDevice(41.9290, -87.7070);
        // The launcher activity is read from the manifest, so the run follows whichever screen is
        // marked as the entry point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = startScreen(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        save(splash, "1-splash");
        MobileHubActivity hub = nextScreen(splash, MobileHubActivity.class);
        // Ten idle passes let work the hub posted run before the screen is drawn. Fewer passes can
        // capture a half-filled hub.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        save(hub, "2-mobile-hub");
    }

    private static void save(Activity screen, String name) throws IOException {
        View window = screen.getWindow().getDecorView();
        // The decor view must already be laid out. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/start", name + ".png");
        // The mkdirs result is ignored. If the folder can't be made, the FileOutputStream below
        // fails instead.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Start: " + screen.getClass().getSimpleName() + " saved to " + file);
    }
}

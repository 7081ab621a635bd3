/*
 * Starts the shell activity under Robolectric, with a VIEW intent when a url property is given,
 * and lets six seconds of main-looper time pass. It then prints the loaded URL, the JavaScript
 * interface names and the TV service messages, and draws the window's decor view into a PNG.
 */
package org.chromium.caster_receiver_apk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.chromium.content.browser.ContentView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start example: Robolectric is the host. Run with `mvn test -Dtest=Launch`, optionally
 * `-Durl=http://...` to launch with a VIEW intent. Prints what the shell loaded and writes
 * target/launch.png, on a 1280x720 TV screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Launch {
    @Test
    public void launch() throws Exception {
        String url = System.getProperty("url");
        Intent intent = url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ContentShellActivity activity = TestHost.start(intent);
        // Advances the looper clock by 6 s and runs every task that falls due, including delayed
        // start-up work.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        ContentView view = activity.getActiveShell().getContentView();
        System.out.println("Shell URL: " + view.getUrl());
        System.out.println("JS objects: " + view.getJavascriptInterfaceNames());
        System.out.println("TV service messages: " + TestHost.service().getActivityMessages());

        View decor = activity.getWindow().getDecorView();
        // The native graphics mode and the screen qualifier give the decor a real size.
        // createBitmap throws when a width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Resolved against the working directory. The target directory must already exist, or
        // FileOutputStream throws.
        File png = new File(System.getProperty("user.dir"), "target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}

package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.seldanix.tvservice.SeldaNixTvService;

import java.util.concurrent.Callable;

import org.chromium.content.browser.service_public.MessengerClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part for tests: registers the TV-service stand-in for bindService and starts
 * ContentShellActivity through its whole start (asset extraction, engine start, first page).
 */
public class TestHost {
    private static SeldaNixTvService sService;

    public static SeldaNixTvService register() {
        // The code's fixed hostnames reach this machine only: a closed local port unless a test
        // points the proxy at its own server.
        if (System.getProperty("http.proxyHost") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "9");
        }
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SeldaNixTvService> controller =
                Robolectric.buildService(SeldaNixTvService.class).create();
        sService = controller.get();
        Intent intent = new Intent().setComponent(MessengerClient.SERVICE_COMPONENT);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, MessengerClient.SERVICE_COMPONENT, sService.onBind(intent));
        return sService;
    }

    public static ContentShellActivity start(Intent intent) {
        register();
        ContentShellActivity activity =
                Robolectric.buildActivity(ContentShellActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static SeldaNixTvService service() {
        return sService;
    }

    public static Object jsObject(ContentShellActivity activity, String name) {
        return activity.getActiveShell().getContentView().getJavascriptInterface(name);
    }

    /** Idles the main looper until done, for at most 10 s of real time (background threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

/*
 * Robolectric tests of how ContentShellActivity starts. They check which URL the shell loads,
 * which JavaScript objects it registers, what it tells the TV service, and how launch and later
 * intents are handled. Each activity is started through TestHost with an optional intent. Results
 * are read from the content view's URL, the test service's recorded messages, Robolectric logs and
 * started-activity records.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;

import com.trans.gamelauncher.GameLauncher;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.chromium.base.MemoryPressureListener;
import org.chromium.content.browser.ContentView;
import org.chromium.content.common.CommandLine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The page is loaded from the app data directory, and the first test checks that my_app.html
     * is there after start.
     */
    private static final String SHELL_PAGE =
            "file:///data/data/org.chromium.caster_receiver_apk/asset_res/my_app.html";

    @Test
    public void startLoadsTheShellPageRegistersTheJsObjectsAndConnects() {
        ContentShellActivity activity = TestHost.start(null);
        ContentView view = activity.getActiveShell().getContentView();
        assertEquals(SHELL_PAGE, view.getUrl());
        assertTrue(new File(activity.getApplicationInfo().dataDir, "asset_res/my_app.html").isFile());
        // Each of these names must be registered on the content view; a missing one fails with its
        // name as the message.
        for (String name : new String[] {"jBrowserInterface", "jCastLinker", "jRemoteGuestureReceiver",
                "jContentShellJBridge", "jRemoteVideoControlReceiver", "jStatusSyncReceiver",
                "jRemoteJavascriptReceiver", "jTVMessageSender", "jLinkerControl", "jNewPageSensorR",
                "jOpenPhoneControl", "jDeviceUuid", "jDownloadManager", "MORETV"}) {
            assertNotNull(name, view.getJavascriptInterface(name));
        }
        // Connected to the TV service: the inited callback created the automatic update check.
        assertNotNull(activity.getNewAppVersion());
        // activity_ready, from the first page before the service connected, follows activity_start.
        List<String> messages = TestHost.service().getActivityMessages();
        // Order matters: activity_start with its arguments comes first, then the bare
        // activity_ready.
        assertTrue(messages.get(0).startsWith("activity_start "));
        assertEquals("activity_ready", messages.get(1));

        // The START user log, action 1, is found only after 5 s of looper time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        boolean started = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserLog")) {
            started |= item.msg.equals("packUserLogMessage, action=1");
        }
        assertTrue("START log sent 5 s after the start", started);
    }

    @Test
    public void viewUrlAndGameIntentsAtLaunchAndLater() throws Exception {
        // CommandLine keeps a static instance; resetting it to null lets this start build a new
        // one from the intent's commandLineArgs.
        Field instance = CommandLine.class.getDeclaredField("sCommandLine");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent view_intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cast.example/a.html"))
                .putExtra("commandLineArgs", new String[] {"--from-intent=yes"});
        ContentShellActivity activity = TestHost.start(view_intent);
        ContentView view = activity.getActiveShell().getContentView();
        // A VIEW intent at launch is not loaded directly; its URL is passed to the shell page as
        // target_url.
        assertEquals(SHELL_PAGE + "?target_url=http://cast.example/a.html", view.getUrl());
        assertEquals("yes", CommandLine.getInstance().getSwitchValue("from-intent", null));

        // A VIEW intent after start loads its URL itself.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://cast.example/b.html")));
        assertEquals("http://cast.example/b.html", activity.getActiveShell().getContentView().getUrl());
        // The two custom actions report TRIM_MEMORY_COMPLETE and TRIM_MEMORY_MODERATE to
        // MemoryPressureListener.
        activity.onNewIntent(new Intent("org.chromium.content_shell.action.ACTION_LOW_MEMORY"));
        assertEquals(ComponentCallbacks2.TRIM_MEMORY_COMPLETE, MemoryPressureListener.getLastLevel());
        activity.onNewIntent(new Intent("org.chromium.content_shell.action.ACTION_TRIM_MEMORY_MODERATE"));
        assertEquals(ComponentCallbacks2.TRIM_MEMORY_MODERATE, MemoryPressureListener.getLastLevel());

        // TYPE html5 loads the GAME URL through the shell page, the same way as a VIEW intent at
        // launch.
        ContentShellActivity html5 = TestHost.start(new Intent()
                .putExtra("TYPE", "html5").putExtra("GAME", "http://games.example/g.html"));
        assertEquals(SHELL_PAGE + "?target_url=http://games.example/g.html",
                html5.getActiveShell().getContentView().getUrl());

        // TYPE native reads GAME as an object and starts GameLauncher with its packageName,
        // gameName and controllerUrl plus a seldanixVersion extra.
        ContentShellActivity nativeGame = TestHost.start(new Intent().putExtra("TYPE", "native")
                .putExtra("GAME", "{packageName:'p.game',gameName:'G',controllerUrl:'http://c.example/'}"));
        Intent started = shadowOf(nativeGame).getNextStartedActivity();
        assertEquals(GameLauncher.class.getName(), started.getComponent().getClassName());
        assertEquals("p.game", started.getStringExtra("packageName"));
        assertEquals("G", started.getStringExtra("gameName"));
        assertEquals("http://c.example/", started.getStringExtra("controllerUrl"));
        assertNotNull(started.getStringExtra("seldanixVersion"));
    }
}

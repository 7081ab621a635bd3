/*
 * Checks the receiver's page callbacks and its tracing broadcasts under Robolectric, with the
 * activity started through TestHost in each test. Iframe URL and title changes go straight into
 * the "jNewPageSensorR" object. Their effect shows in the activity's back/forward state and in the
 * lines logged under the "UserLog" tag. Tracing is driven by broadcasts sent from the activity and
 * read back from TracingIntentHandler's static tracing file.
 */
package org.chromium.content.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.chromium.caster_receiver_apk.ContentShellActivity;
import org.chromium.caster_receiver_apk.TestHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Page callbacks through NewPageSensorReceiver, and tracing broadcasts.
@RunWith(RobolectricTestRunner.class)
public class PageEventsTest {
    private ContentShellActivity mActivity;

    private ContentView page() {
        return mActivity.getActiveShell().getContentView();
    }

    private NewPageSensorReceiver sensor() {
        return (NewPageSensorReceiver) page().getJavascriptInterface("jNewPageSensorR");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts "UserLog" log lines whose message ends in "action=3". The iframe test uses this count
     * to see which title changes produced a record.
     */
    private static long browseLogs() {
        long count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UserLog")) {
            if (item.msg.endsWith("action=3")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void firstPageClosesCoverOnly() throws Exception {
        mActivity = TestHost.start(null);
        idle();
        // mIsActivityReady is private and is read by reflection. It must already be true when the
        // cover client is set, so the load below is not the first page.
        java.lang.reflect.Field ready = ContentShellActivity.class.getDeclaredField("mIsActivityReady");
        ready.setAccessible(true);
        assertTrue(ready.getBoolean(mActivity));
        // A one-element array lets the anonymous client count its calls. A later page load must
        // leave the count at 0.
        final int[] closed = {0};
        sensor().SetShellLoadingCoverClient(new ShellLoadingCoverClient() {
            @Override
            public void onCloseStartupScreen() {
                closed[0]++;
            }
        });
        page().loadUrl("http://a.example/");
        idle();
        assertEquals(0, closed[0]);
    }

    @Test
    public void iframeChangesKeepUrlsAndLogTitles() {
        mActivity = TestHost.start(null);
        String home = mActivity.getHomePageUrl();
        sensor().OnIframeUrlChange("ifr_page_cast", "http://a.example/p");
        idle();
        // An iframe URL other than home makes back possible.
        assertTrue(mActivity.navCanGoBack());
        sensor().OnIframeTitleChange("A");   // a new site is logged
        idle();
        assertEquals(1, browseLogs());
        sensor().OnIframeUrlChange("ifr_page_cast", "http://a.example/q");
        // The host is the same as the previous page, so the count stays at 1.
        sensor().OnIframeTitleChange("A2");   // same site: not again
        idle();
        assertEquals(1, browseLogs());

        sensor().OnIframeUrlChange("ifr_page_cast", "http://c.example/r");
        idle();
        // A title set on the content view, rather than one reported by the iframe sensor, is also
        // logged when the host is new.
        page().setPageTitle("C");   // the engine's title of a new site
        assertEquals(2, browseLogs());

        sensor().OnIframeUrlChange("ifr_page_cast", home);
        idle();
        // Reaching home clears back and offers forward to the page that was left.
        assertFalse(mActivity.navCanGoBack());
        assertTrue(mActivity.navCanGoForward());
        page().setPageTitle("Home");   // the home page is not logged
        assertEquals(2, browseLogs());
        page().loadUrl("http://c.example/");   // the main frame does not move the iframe's URL
        idle();
        assertFalse(mActivity.navCanGoBack());
    }

    @Test
    public void tracingBroadcasts() {
        mActivity = TestHost.start(null);
        String start = "org.chromium.content_shell.action.PROFILE_START";
        // Without a "file" extra no tracing starts, and the handler's file stays null.
        mActivity.sendBroadcast(new Intent(start));   // no file: no tracing
        idle();
        assertNull(TracingIntentHandler.getTracingFile());
        mActivity.sendBroadcast(new Intent(start).putExtra("file", "/tmp/t.json"));
        idle();
        assertEquals("/tmp/t.json", TracingIntentHandler.getTracingFile());
        mActivity.sendBroadcast(new Intent("org.chromium.content_shell.action.PROFILE_STOP"));
        idle();
        assertNull(TracingIntentHandler.getTracingFile());
    }
}

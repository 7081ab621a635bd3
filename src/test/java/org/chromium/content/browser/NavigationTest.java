/*
 * Drives the receiver's navigation from the page side under Robolectric. Each test starts
 * ContentShellActivity through TestHost, calls the page's "jBrowserInterface" object as the page's
 * buttons would, and reads the outcome from the URL the shell page loaded. The cast iframe's
 * position is reported by hand through "jNewPageSensorR", because the expected result of back,
 * forward and home depends on it. The second test also follows the native command line that
 * per-tab settings change and then restore.
 */
package org.chromium.content.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.chromium.caster_receiver_apk.ContentShellActivity;
import org.chromium.caster_receiver_apk.TestHost;
import org.chromium.content.common.CommandLine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The page's buttons reach the activity through NavigationDelegate; tab settings.
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private ContentShellActivity mActivity;

    private ContentView page() {
        return mActivity.getActiveShell().getContentView();
    }

    private String target() {
        String url = page().getUrl();
        assertTrue(url, url.contains("/asset_res/my_app.html?target_url="));
        return url.substring(url.indexOf("?target_url=") + 12);
    }

    // The page reports where its cast iframe went.
    private void iframeAt(String url) {
        ((NewPageSensorReceiver) page().getJavascriptInterface("jNewPageSensorR"))
                .OnIframeUrlChange("ifr_page_cast", url);
        // Idles the main looper so work posted for the change runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BrowserInterface js() {
        return (BrowserInterface) page().getJavascriptInterface("jBrowserInterface");
    }

    @Test
    public void pageButtonsNavigate() {
        mActivity = TestHost.start(null);
        String home = mActivity.getHomePageUrl();
        js().loadUrl("http://a.example/x");
        assertEquals("http://a.example/x", target());
        iframeAt("http://a.example/x");
        // Adds an entry to the tab's own history, so the first goBack below is expected to return
        // to the iframe's page instead of going home.
        page().loadUrl("http://a.example/top");
        shadowOf(Looper.getMainLooper()).idle();
        js().goBack();   // back in the tab's history
        assertEquals("http://a.example/x", target());
        js().goBack();   // no history left: back goes home
        assertEquals(home, target());
        iframeAt(home);
        assertFalse(mActivity.navCanGoBack());
        js().goForward();   // from home, forward returns to the page left
        assertEquals("http://a.example/x", target());
        iframeAt("http://a.example/x");
        js().goHome();
        assertEquals(home, target());
    }

    @Test
    public void tabSettingsApplyAndReturnWithForward() throws Exception {
        mActivity = TestHost.start(null);
        String before = CommandLine.getInstance().getNativeCommandLineString();
        String settings = "{\"full_screen_mode\":true,\"disable_mouse_mode\":true,"
                + "\"force_single_thread_compositing\":true}";
        mActivity.launchNewTab("http://b.example/", settings);
        assertEquals("http://b.example/", target());
        assertTrue(mActivity.isTitleBarHide());
        // mInMouseMode is private, so it is read by reflection to check that "disable_mouse_mode"
        // turned mouse mode off.
        java.lang.reflect.Field mouse = ContentShellActivity.class.getDeclaredField("mInMouseMode");
        mouse.setAccessible(true);
        assertFalse(mouse.getBoolean(mActivity));
        String cmd = CommandLine.getInstance().getNativeCommandLineString();
        // "force_single_thread_compositing" is expected to add --disable-impl-side-painting and to
        // leave --enable-threaded-compositing out of the native command line.
        assertTrue(cmd, cmd.contains("--disable-impl-side-painting"));
        assertFalse(cmd, cmd.contains("--enable-threaded-compositing"));

        iframeAt("http://b.example/");
        js().goHome();   // the home tab runs with the original command line
        assertEquals(before, CommandLine.getInstance().getNativeCommandLineString());
        iframeAt(mActivity.getHomePageUrl());
        // Forward from home is expected to bring the tab back with its settings, so the flag
        // returns with it.
        js().goForward();
        assertEquals("http://b.example/", target());
        assertTrue(CommandLine.getInstance().getNativeCommandLineString()
                .contains("--disable-impl-side-painting"));
    }
}

/*
 * Drives the shell activity's menu and title bar with key presses and clicks. It checks which
 * views are shown, focused or enabled, and which scripts the activity sends to the page. setUp
 * starts the activity, clears the poster screen and sets the current focus before any key is sent.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import org.chromium.caster_receiver_resource.R;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuTitleBarTest {
    private ContentShellActivity mActivity;

    @Before
    public void setUp() {
        mActivity = TestHost.start(null);
        mActivity.clearPosterScreen();
        // Robolectric's Activity.getCurrentFocus() answers only what a test sets
        shadowOf(mActivity).setCurrentFocus(mActivity.getWindow().getCurrentFocus());
    }

    /**
     * A full press, down then up, followed by running what it queued on the main looper.
     */
    private void key(int code) {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper();
    }

    private boolean shows(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Every script sent to the page so far, in order.
     */
    private List<String> scripts() {
        return mActivity.getActiveShell().getContentView().getEvaluatedScripts();
    }

    @Test
    public void menuKeyTogglesMenuAndBackForwardFollowHistory() {
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(shows(R.id.menu_layout_content));
        // Back starts disabled, and after OnIframeUrlChange reports a page in ifr_page_cast the
        // menu enables it.
        assertFalse(mActivity.findViewById(R.id.menu_back).isEnabled()); // on the home page
        key(KeyEvent.KEYCODE_MENU);
        assertFalse(shows(R.id.menu_layout_content));

        mActivity.OnIframeUrlChange("ifr_page_cast", "http://example.com/");
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(mActivity.findViewById(R.id.menu_back).isEnabled());
    }

    @Test
    public void addressBarGoSearchesOrOpensUrl() {
        key(KeyEvent.KEYCODE_MENU);
        mActivity.findViewById(R.id.menu_address).performClick();
        EditText url = (EditText) mActivity.findViewById(R.id.url_search_id);
        assertTrue(shows(R.id.title_address_bar) && url.isFocused());
        // The Go button is found as the second child of the edit field's parent.
        View go = ((LinearLayout) url.getParent()).getChildAt(1);

        // the text stays one string in the script, quotes and all
        url.setText("cat's");
        go.performClick();
        assertTrue(scripts().contains("AppContextReciever.invokeBaiduSearch(" + JSONObject.quote("cat's") + ")"));
        url.setText("example.com/a");
        go.performClick();
        assertTrue(scripts().contains("iframe_page_cast_.contentWindow.location.href="
                + JSONObject.quote("http://example.com/a")));
        url.setText("https://example.com/b");
        go.performClick();
        assertTrue(scripts().contains("iframe_page_cast_.contentWindow.location.href="
                + JSONObject.quote("https://example.com/b")));
    }

    @Test
    public void zoomButtonZoomsAndSwapsIcon() {
        // Each click flips the zoom between 1.5 and 1.0 and swaps the icon's drawable to match,
        // starting from 1.5.
        LinearLayout zoom = (LinearLayout) mActivity.findViewById(R.id.zoom_id);
        ImageView icon = (ImageView) zoom.getChildAt(0);
        zoom.performClick();
        assertEquals(R.drawable.top_zoomin_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(scripts().contains("iframe_page_cast_.contentWindow.document.body.style.zoom=1.5"));
        zoom.performClick();
        assertEquals(R.drawable.top_zoomout_selector, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(scripts().contains("iframe_page_cast_.contentWindow.document.body.style.zoom=1.0"));
    }
}

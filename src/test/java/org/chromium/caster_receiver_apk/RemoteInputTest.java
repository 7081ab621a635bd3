/*
 * Robolectric tests of remote-control input on ContentShellActivity. They cover D-pad keys moving
 * a mouse pointer, Enter taps, key codes the page asks to catch, gestures pushed from a phone
 * through the test service, and the phone's remote input method. setUp starts the activity, clears
 * the poster screen and keeps over_layer, where the pointer and tap-wave views are looked up by
 * exact class. Tests that need the pointer first open a page with navToNewUrl, which puts the tab
 * in mouse mode.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.chromium.caster_receiver_resource.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoteInputTest {
    private ContentShellActivity mActivity;
    private ViewGroup mOverLayer;

    @Before
    public void setUp() {
        mActivity = TestHost.start(null);
        mActivity.clearPosterScreen();
        mOverLayer = (ViewGroup) mActivity.findViewById(R.id.over_layer);
    }

    private void key(int code) {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // 600 ms of looper time after the key pair lets delayed effects, such as pointer moves and
        // injected swipes, run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private void mouseMode() { // tabs opened without settings use mouse mode
        mActivity.navToNewUrl("http://example.com/");
        ShadowLooper.idleMainLooper();
    }

    private <T extends View> T child(Class<T> cls) {
        for (int i = 0; i < mOverLayer.getChildCount(); i++) {
            View v = mOverLayer.getChildAt(i);
            // Matches the exact class, so subclasses are not returned; the first match in child
            // order wins, and null means there is none.
            if (v.getClass() == cls) return cls.cast(v);
        }
        return null;
    }

    private boolean menuVisible() {
        return mActivity.findViewById(R.id.menu_layout_content).getVisibility() == View.VISIBLE;
    }

    @Test
    public void dpadMovesPointerAndFlipsPageAtEdge() {
        mouseMode();
        MousePointerView pointer = child(MousePointerView.class);
        int x = pointer.getPointerX();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(pointer.isShowing());
        assertTrue(pointer.getPointerX() > x);

        final List<MotionEvent> touches = new ArrayList<>();
        // Added over the whole layer, this view receives the touch events the activity injects;
        // MotionEvent.obtain copies each one before it is stored.
        View recorder = new View(mActivity) {
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                touches.add(MotionEvent.obtain(e));
                return true;
            }
        };
        mOverLayer.addView(recorder, new ViewGroup.LayoutParams(-1, -1));
        int width = mActivity.getResources().getDisplayMetrics().widthPixels;
        while (pointer.getPointerX() < width - 1) key(KeyEvent.KEYCODE_DPAD_RIGHT);
        touches.clear();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // One more right at the edge injects four touch events. The last is at width / 2 - 100,
        // for example 1080 / 2 - 100 = 440.
        assertEquals(4, touches.size());
        assertEquals(width / 2 - 100, (int) touches.get(3).getX()); // swipe to the left
    }

    @Test
    public void enterTapsAtPointerOnceWithin500ms() {
        mouseMode();
        MousePointerView pointer = child(MousePointerView.class);
        ImageView wave = child(ImageView.class);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        mActivity.dispatchKeyEvent(enter);
        // Enter down starts the wave animation centred on the pointer position.
        assertNotNull(wave.getAnimation());
        assertEquals(pointer.getPointerX(), (wave.getLeft() + wave.getRight()) / 2);
        assertEquals(pointer.getPointerY(), (wave.getTop() + wave.getBottom()) / 2);
        mActivity.dispatchKeyEvent(KeyEvent.changeAction(enter, KeyEvent.ACTION_UP));
        wave.clearAnimation();
        mActivity.dispatchKeyEvent(enter);
        // A second down right after the first tap starts no animation, as it falls within the 500
        // ms window.
        assertNull(wave.getAnimation());
    }

    @Test
    public void jsCaughtKeyGoesToPage() {
        mActivity.addJsCatchedKeyCode(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_UP);
        List<String> scripts = mActivity.getActiveShell().getContentView().getEvaluatedScripts();
        // A caught key reaches the page once per action, with code 19 for DPAD_UP and 0 for down,
        // 1 for up.
        assertTrue(scripts.contains("iframe_page_cast_.contentWindow.oncatchedkeyevent(19,0)"));
        assertTrue(scripts.contains("iframe_page_cast_.contentWindow.oncatchedkeyevent(19,1)"));
    }

    @Test
    public void phoneTapReachesShellUnlessLocked() {
        String tap = "{\"kind\":\"gesture\",\"type\":\"TAP\",\"x\":1,\"y\":200}";
        // MENU opens the menu, so a tap outside it has a visible effect.
        key(KeyEvent.KEYCODE_MENU);
        mActivity.getRemoteGuestureReceiver().LockRemoteInput();
        // While input is locked, the push is still accepted but the tap is dropped: the menu stays
        // open and the click is not marked as from the phone.
        assertTrue(TestHost.service().pushPhoneMessage("SD 0", tap));
        ShadowLooper.idleMainLooper();
        assertTrue(menuVisible());
        assertFalse(mActivity.isLastClickFromPhone());

        mActivity.getRemoteGuestureReceiver().UnlockRemoteInput();
        TestHost.service().pushPhoneMessage("SD 0", tap);
        ShadowLooper.idleMainLooper();
        assertFalse(menuVisible()); // a tap outside the menu closes it
        assertTrue(mActivity.isLastClickFromPhone());
    }

    @Test
    public void backStopsTheRemoteImeOfThePhone() {
        key(KeyEvent.KEYCODE_DPAD_UP); // the first key connects the remote input method
        assertTrue(TestHost.service().pushPhoneMessage("ime", "start"));
        ShadowLooper.idleMainLooper();
        key(KeyEvent.KEYCODE_BACK);
        // Back sends exactly one stop message to the phone on the ime channel.
        assertEquals("[stop]", TestHost.service().getMessagesToPhone("ime").toString());
    }
}

package org.chromium.caster_receiver_apk;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Tells when the soft keyboard last hid: the keyboard shrinks the content container while it
 * shows, so the container growing back by at least a keyboard's height means it hid.
 */
public class NativeImeVisibleSensor {
    private static final int MIN_KEYBOARD_HEIGHT_DP = 100;

    private final FrameLayout mContainer;
    private int mLastHeight = 0;
    private long mHidingTimeStamp = 0;

    public NativeImeVisibleSensor(FrameLayout content_view_container) {
        mContainer = content_view_container;
        final int min_keyboard_height = (int) (MIN_KEYBOARD_HEIGHT_DP
                * mContainer.getResources().getDisplayMetrics().density);
        mContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int height = mContainer.getHeight();
                        if (mLastHeight > 0 && height - mLastHeight >= min_keyboard_height) {
                            mHidingTimeStamp = System.currentTimeMillis();
                        }
                        mLastHeight = height;
                    }
                });
    }

    /** When the soft keyboard last hid, in milliseconds since the epoch; 0 if it never did. */
    public long getHidingTimeStamp() {
        return mHidingTimeStamp;
    }
}

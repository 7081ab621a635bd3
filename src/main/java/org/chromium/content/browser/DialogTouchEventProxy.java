package org.chromium.content.browser;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Passes the touches that the activity gets on to the dialog shown above it. The activity
 * creates the one instance, which getInstance() returns; a dialog is made active with
 * setActiveDialog() before it is shown.
 */
public class DialogTouchEventProxy {
    private static final String TAG = "DialogTouchEventProxy";
    private static DialogTouchEventProxy sInstance = null;

    private Dialog mActiveDialog = null;

    public DialogTouchEventProxy(Context ctx) {
        sInstance = this;
    }

    public static DialogTouchEventProxy getInstance() {
        return sInstance;
    }

    /** The 2nd and 3rd arguments are kept for the callers' signature and not used. */
    public void setActiveDialog(Dialog dialog, Object unused1, Object unused2) {
        mActiveDialog = dialog;
    }

    public boolean hasActiveDialog() {
        return mActiveDialog != null && mActiveDialog.isShowing();
    }

    /**
     * Hands the touch, moved from screen into the dialog window's coordinates, to the active
     * dialog. Returns whether the dialog handled it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!hasActiveDialog()) {
            return false;
        }
        View decor = mActiveDialog.getWindow().getDecorView();
        int[] location = new int[2];
        decor.getLocationOnScreen(location);
        MotionEvent event = MotionEvent.obtain(ev);
        event.setLocation(ev.getRawX() - location[0], ev.getRawY() - location[1]);
        boolean handled = mActiveDialog.dispatchTouchEvent(event);
        event.recycle();
        Log.d(TAG, "dispatchTouchEvent(): handled=" + handled);
        return handled;
    }
}

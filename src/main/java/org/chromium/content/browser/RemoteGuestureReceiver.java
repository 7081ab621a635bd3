package org.chromium.content.browser;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.chromium.caster_receiver_apk.ClipRectView;
import org.chromium.caster_receiver_apk.ContentShellActivity;
import org.chromium.caster_receiver_apk.MousePointerView;
import org.chromium.caster_receiver_resource.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns remote-control messages, JSON objects with a "type", into pointer moves, zooms, taps,
 * drags and keys. The activity sends its D-pad moves and zooms:
 *   MOUSE_ON {MaxX, MaxY}: shows the pointer; moves are given in a MaxX x MaxY area.
 *   MOUSE_MOVE {dx, dy}: moves the pointer; past the left or right edge it asks for a page flip,
 *       past the top or bottom edge it scrolls the page and shows the scroll hint.
 *   MOUSE_OFF: hides the pointer.
 *   SCALE_START, SCALE_BY {scaleFactor}, SCALE_END: zooms the page by the factor (0 or less
 *       resets it) and shows the zoomed part of the screen meanwhile.
 * The phone's messages (through its pin channel) may also be:
 *   TAP {x, y}, DRAG_START / DRAG_MOVE / DRAG_END {x, y}: in the page's coordinates.
 *   KEY {keyCode, action}: a key event for the activity.
 *   SHUTDOWN: ends the app.
 */
public class RemoteGuestureReceiver {
    private static final String TAG = "RemoteGuestureReceiver";

    public interface OnRemoteGestureListener {
        void OnFlipPage(int dx, int dy);
    }

    public interface KeyboardDelegate {
        void simulateKeyEvent(KeyEvent event);
        void shutdownEvent();
    }

    private final ContentShellActivity mActivity;
    private final ContentViewProxy mContentViewProxy;
    private final int mScreenWidth;
    private final int mScreenHeight;
    private MousePointerView mMousePointer;
    private ClipRectView mClipRectView;
    private OnRemoteGestureListener mOnRemoteGestureListener;
    private KeyboardDelegate mKeyboardDelegate;
    private boolean mRemoteInputLocked = false;
    private boolean mPhoneConnected = false;
    private boolean mLastClickFromPhone = false;
    private int mMaxX = 0;
    private int mMaxY = 0;
    private float mZoom = 1.0f;

    public RemoteGuestureReceiver(Context context, ContentViewProxy proxy) {
        mActivity = (ContentShellActivity) context;
        mContentViewProxy = proxy;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    /** Drops the phone's input until UnlockRemoteInput(). */
    public void LockRemoteInput() {
        mRemoteInputLocked = true;
    }

    public void UnlockRemoteInput() {
        mRemoteInputLocked = false;
    }

    public void SetMousePointer(MousePointerView pointer) {
        mMousePointer = pointer;
    }

    public void setOnRemoteGestureListener(OnRemoteGestureListener listener) {
        mOnRemoteGestureListener = listener;
    }

    public void SetClipRectView(ClipRectView view) {
        mClipRectView = view;
    }

    public void SetKeyboardDelegate(KeyboardDelegate delegate) {
        mKeyboardDelegate = delegate;
    }

    public void setNewPageSensor(NewPageSensorReceiver sensor) {
    }

    public void setPhoneConnected(boolean connected) {
        mPhoneConnected = connected;
    }

    public boolean isPhoneConnected() {
        return mPhoneConnected;
    }

    public boolean isLastClickFromPhone() {
        return mLastClickFromPhone;
    }

    public void setLastClickFromKeyboard() {
        mLastClickFromPhone = false;
    }

    /** The phone's messages, on the main thread; dropped while the remote input is locked. */
    public void deliverPhoneControlInfo(String json) {
        if (mRemoteInputLocked) {
            Log.i(TAG, "deliverPhoneControlInfo(): locked, dropped " + json);
            return;
        }
        deliverRemoteControlInfo(json);
    }

    /** The remote's key went up: a zoom still running ends here. */
    public void deliverRemoteControlBreak() {
        showClipRect(false);
    }

    /** The activity's messages, on the main thread. */
    public void deliverRemoteControlInfo(String json) {
        JSONObject info;
        try {
            info = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "deliverRemoteControlInfo(): not JSON: " + json);
            return;
        }
        String type = info.optString("type");
        if (type.equals("MOUSE_ON")) {
            mMaxX = info.optInt("MaxX", 0);
            mMaxY = info.optInt("MaxY", 0);
            mMousePointer.show();
        } else if (type.equals("MOUSE_MOVE")) {
            int dx = info.optInt("dx");
            int dy = info.optInt("dy");
            if (mMaxX > 0) dx = Math.round(dx * (float) mScreenWidth / mMaxX);
            if (mMaxY > 0) dy = Math.round(dy * (float) mScreenHeight / mMaxY);
            movePointer(dx, dy);
        } else if (type.equals("MOUSE_OFF")) {
            mMousePointer.hide();
        } else if (type.equals("SCALE_START")) {
            showClipRect(true);
        } else if (type.equals("SCALE_BY")) {
            scaleBy((float) info.optDouble("scaleFactor", 1.0));
        } else if (type.equals("SCALE_END")) {
            showClipRect(false);
        } else if (type.equals("TAP")) {
            mLastClickFromPhone = true;
            mActivity.tapOnShellPosition(info.optInt("x"), info.optInt("y"));
        } else if (type.equals("DRAG_START") || type.equals("DRAG_END")) {
            mActivity.dragOnPosition(info.optInt("x"), info.optInt("y") + getShellTop(),
                    type.equals("DRAG_START"));
        } else if (type.equals("DRAG_MOVE")) {
            mActivity.dragMove(info.optInt("x"), info.optInt("y") + getShellTop());
        } else if (type.equals("KEY")) {
            if (mKeyboardDelegate != null) {
                mKeyboardDelegate.simulateKeyEvent(
                        new KeyEvent(info.optInt("action"), info.optInt("keyCode")));
            }
        } else if (type.equals("SHUTDOWN")) {
            if (mKeyboardDelegate != null) {
                mKeyboardDelegate.shutdownEvent();
            }
        } else {
            Log.w(TAG, "deliverRemoteControlInfo(): unknown type " + type);
        }
    }

    private void movePointer(int dx, int dy) {
        int x = mMousePointer.getPointerX();
        int y = mMousePointer.getPointerY();
        if (mOnRemoteGestureListener != null && (x + dx < 0 || x + dx >= mScreenWidth)) {
            mOnRemoteGestureListener.OnFlipPage(dx, dy);
        }
        mMousePointer.moveBy(dx, dy);
        mActivity.handleGradientBlueEffect(dy);
        if (dy != 0 && (y + dy < 0 || y + dy >= mScreenHeight)) {
            mContentViewProxy.evaluateJavaScript(
                    "iframe_page_cast_.contentWindow.scrollBy(0," + dy + ")");
        }
    }

    private void scaleBy(float factor) {
        mZoom = factor > 0 ? Math.max(1.0f, mZoom * factor) : 1.0f;
        Log.i(TAG, "scaleBy(): factor=" + factor + " zoom=" + mZoom);
        mContentViewProxy.evaluateJavaScript(
                "iframe_page_cast_.contentWindow.document.body.style.zoom=" + mZoom);
        if (mClipRectView != null) {
            ViewGroup.LayoutParams params = mClipRectView.getLayoutParams();
            params.width = Math.round(mScreenWidth / mZoom);
            params.height = Math.round(mScreenHeight / mZoom);
            mClipRectView.setLayoutParams(params);
        }
    }

    private void showClipRect(boolean show) {
        if (mClipRectView != null) {
            mClipRectView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // Where the page starts in the window: below the title bar, when it shows.
    private int getShellTop() {
        int[] location = new int[2];
        mActivity.findViewById(R.id.content_view_container).getLocationInWindow(location);
        return location[1];
    }
}

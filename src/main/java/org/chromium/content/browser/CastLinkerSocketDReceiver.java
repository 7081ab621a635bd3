package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

import org.chromium.content.browser.service_public.CastLinkerReceiverGroupedPinDelegate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone's pin channel (pair id "SD 0"). Each message from the phone is a JSON object whose
 * "kind" says who takes it: "gesture" goes to the gesture receiver (the rest of the object is
 * what RemoteGuestureReceiver reads), "cookie" goes to the cookie receiver.
 */
public class CastLinkerSocketDReceiver extends CastLinkerReceiverGroupedPinDelegate {
    private static final String TAG = "CastLinkerSocketDReceiver";

    private static final String GROUP_PAIR_ID = "SD";
    private static final int IPC_CHANNEL_INDEX = 0;

    public static final String KIND_GESTURE = "gesture";
    public static final String KIND_COOKIE = "cookie";

    /** Takes the phone's messages of one kind, on the main thread. */
    public interface PhoneMessageReceiver {
        void onPhoneConnected(boolean connected);
        void onPhoneMessage(JSONObject message);
    }

    private PhoneMessageReceiver mGestureReceiver;
    private PhoneMessageReceiver mCookieReceiver;

    public CastLinkerSocketDReceiver(Context context) {
        super(context, GROUP_PAIR_ID);
        setIpcChannelIndex(IPC_CHANNEL_INDEX);
    }

    public void setGestureReceiver(PhoneMessageReceiver receiver) {
        mGestureReceiver = receiver;
        receiver.onPhoneConnected(isConnected());
    }

    public void setCookieReceiver(PhoneMessageReceiver receiver) {
        mCookieReceiver = receiver;
        receiver.onPhoneConnected(isConnected());
    }

    @Override
    protected void onConnected() {
        notifyConnected(true);
    }

    @Override
    protected void onDisconnect() {
        notifyConnected(false);
    }

    private void notifyConnected(boolean connected) {
        if (mGestureReceiver != null) {
            mGestureReceiver.onPhoneConnected(connected);
        }
        if (mCookieReceiver != null) {
            mCookieReceiver.onPhoneConnected(connected);
        }
    }

    @Override
    protected void onMessage(String message) {
        JSONObject message_obj;
        try {
            message_obj = new JSONObject(message);
        } catch (JSONException e) {
            Log.e(TAG, "onMessage(): not JSON: " + message);
            return;
        }
        String kind = message_obj.optString("kind");
        PhoneMessageReceiver receiver = null;
        if (KIND_GESTURE.equals(kind)) {
            receiver = mGestureReceiver;
        } else if (KIND_COOKIE.equals(kind)) {
            receiver = mCookieReceiver;
        }
        if (receiver == null) {
            Log.w(TAG, "onMessage(): nobody takes kind " + kind);
            return;
        }
        receiver.onPhoneMessage(message_obj);
    }
}

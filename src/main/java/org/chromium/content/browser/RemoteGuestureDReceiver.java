package org.chromium.content.browser;

import android.content.Context;

import org.json.JSONObject;

/**
 * Hands the phone's gesture messages from the pin channel to the RemoteGuestureReceiver, and
 * tells it whether the phone is connected.
 */
public class RemoteGuestureDReceiver implements CastLinkerSocketDReceiver.PhoneMessageReceiver {
    private static final String TAG = "RemoteGuestureDReceiver";

    private final RemoteGuestureReceiver mRemoteGuestureReceiver;

    public RemoteGuestureDReceiver(Context context, CastLinkerSocketDReceiver socket,
            RemoteGuestureReceiver receiver) {
        mRemoteGuestureReceiver = receiver;
        socket.setGestureReceiver(this);
    }

    @Override
    public void onPhoneConnected(boolean connected) {
        mRemoteGuestureReceiver.setPhoneConnected(connected);
    }

    @Override
    public void onPhoneMessage(JSONObject message) {
        mRemoteGuestureReceiver.deliverPhoneControlInfo(message.toString());
    }
}

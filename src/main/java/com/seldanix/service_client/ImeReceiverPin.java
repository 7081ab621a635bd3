/*
 * Keeps one remote input method pin per application context on the "ime" pair channel, and tracks
 * whether the remote input method is working. A "start" message from the sender sets the flag. A
 * "stop" message, a disconnect, or stopRemoteIme clears it, and stopRemoteIme also sends "stop"
 * back to the sender. ContentShellActivity reads the flag to turn BACK into a stop request.
 */
package com.seldanix.service_client;

import android.content.Context;
import android.util.Log;

import org.chromium.content.browser.service_public.CastLinkerReceiverPinDelegate;

/**
 * The remote input method: a phone starts and stops typing for the TV through this pin channel.
 */
public class ImeReceiverPin extends CastLinkerReceiverPinDelegate {
    private static final String TAG = "ImeReceiverPin";
    private static final String PAIR_ID = "ime";
    private static final String MSG_START = "start";
    private static final String MSG_STOP = "stop";

    private static ImeReceiverPin sInstance = null;
    private Context mAppContext;
    private boolean mRemoteImeWorking = false;

    private ImeReceiverPin(Context app_context) {
        super(app_context, PAIR_ID);
        mAppContext = app_context;
    }

    /** The application's one remote input method pin; it connects on first use. */
    public static synchronized ImeReceiverPin getInstance(Context context) {
        Context app_context = context.getApplicationContext();
        // Passing a different application context replaces the cached pin with a new one, and the
        // new pin's working flag starts false.
        if (sInstance == null || sInstance.mAppContext != app_context) {
            sInstance = new ImeReceiverPin(app_context);
        }
        return sInstance;
    }

    public boolean isRemoteImeWorking() {
        return mRemoteImeWorking;
    }

    public void stopRemoteIme() {
        Log.i(TAG, "stopRemoteIme()");
        mRemoteImeWorking = false;
        sendMessageToSender(MSG_STOP);
    }

    @Override
    protected void onConnected() {
        Log.i(TAG, "onConnected()");
    }

    @Override
    protected void onDisconnect() {
        mRemoteImeWorking = false;
    }

    @Override
    protected void onMessage(String message) {
        Log.i(TAG, "onMessage(): " + message);
        // Any other message is logged and leaves the flag as it was.
        if (MSG_START.equals(message)) {
            mRemoteImeWorking = true;
        } else if (MSG_STOP.equals(message)) {
            mRemoteImeWorking = false;
        }
    }
}

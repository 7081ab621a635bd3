/*
 * A pin channel endpoint that subclasses complete through onConnected, onDisconnect and onMessage.
 * The constructor registers a receiver for IPC_ID_PIN_CHANNEL on a new MessengerClient and then
 * binds. When the binding comes up, the receiver sends Connect with this pair id. The service's
 * OnConnected reply sets the connected flag and calls onConnected, and OnMessage replies pass
 * their text to onMessage. sendMessageToSender goes out through the same client.
 */
package org.chromium.content.browser.service_public;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * One pin channel: the TV service pairs it with a phone by its pair id and carries messages both
 * ways. Each delegate binds the TV service with its own MessengerClient and asks for its pair id
 * once connected; onConnected() follows the service's answer.
 */
public abstract class CastLinkerReceiverPinDelegate {
    private static final String TAG = "CastLinkerReceiverPinDelegate";

    // Commands of MessengerClient.IPC_ID_PIN_CHANNEL; params carry "pair_id" and "message".
    private static final int CMD_ID_Connect = 1;
    private static final int CMD_ID_OnConnected = 2;
    private static final int CMD_ID_OnMessage = 3;
    private static final int CMD_ID_SendToSender = 4;

    private final String mPairId;
    private final MessengerClient mMessengerClient;
    private boolean mConnected = false;

    public CastLinkerReceiverPinDelegate(Context context, String pair_id) {
        mPairId = pair_id;
        mMessengerClient = new MessengerClient(context);
        // The receiver is registered before connect(), so it is already in the client's map when
        // the binding callback walks that map.
        mMessengerClient.registerAsyncIpcMessageReceiver(MessengerClient.IPC_ID_PIN_CHANNEL,
                new MessengerClient.AsyncIpcMessageReceiver() {
                    @Override
                    public void SetMessengerClient(MessengerClient messenger_client) {
                        // A non-null client means the binding came up; null means it went down.
                        if (messenger_client != null) {
                            sendCommand(CMD_ID_Connect, null);
                        } else if (mConnected) {
                            mConnected = false;
                            onDisconnect();
                        }
                    }

                    @Override
                    public void OnAsyncIpcMessage(Bundle ipc_obj) {
                        Bundle params = ipc_obj.getBundle("params");
                        // Other commands are ignored.
                        switch (ipc_obj.getInt("cmd")) {
                            case CMD_ID_OnConnected:
                                mConnected = true;
                                onConnected();
                                break;
                            case CMD_ID_OnMessage:
                                onMessage(params.getString("message"));
                                break;
                        }
                    }
                });
        mMessengerClient.connect();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void sendMessageToSender(String message) {
        // Fails while the service isn't bound, including before the first connection; the message
        // is then dropped, not queued.
        if (!sendCommand(CMD_ID_SendToSender, message)) {
            Log.e(TAG, "sendMessageToSender(): not sent, pair_id=" + mPairId);
        }
    }

    private boolean sendCommand(int cmd_id, String message) {
        Bundle params = new Bundle();
        params.putString("pair_id", mPairId);
        params.putString("message", message);
        return mMessengerClient.SendIpcMessage(0,
                MessengerClient.buildIpcBundle(MessengerClient.IPC_ID_PIN_CHANNEL, cmd_id, params));
    }

    protected abstract void onConnected();
    protected abstract void onDisconnect();
    protected abstract void onMessage(String message);
}

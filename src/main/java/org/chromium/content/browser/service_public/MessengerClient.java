/*
 * Binds the TV service by its fixed component and trades IPC bundles with it through Messengers.
 * Once the binding comes up it sends Hello, whose reply fills in the file bridge, and then hands
 * itself to every registered receiver. When the binding is lost it clears both and hands each
 * receiver null. Replies reach a Handler on the main looper and go to the receiver registered for
 * their ipc_id, except IPC_ID_MAIN_SERVICE, which is handled here. Receivers must be registered
 * before connect().
 */
package org.chromium.content.browser.service_public;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binds the TV service app and exchanges IPC bundles with it through Messengers. Every bundle
 * carries "ipc_id" (the endpoint), "cmd" and "params". Replies are handed on the main thread to
 * the receiver registered for their ipc_id.
 */
public class MessengerClient {
    private static final String TAG = "MessengerClient";

    public static final ComponentName SERVICE_COMPONENT = new ComponentName(
            "com.seldanix.tvservice", "com.seldanix.tvservice.SeldaNixTvService");

    /**
     * Endpoint ids placed in a bundle's "ipc_id"; a reply's id picks its receiver in mReceivers.
     */
    public static final int IPC_ID_MAIN_SERVICE = 80;
    public static final int IPC_ID_ACTIVITY = 81;
    public static final int IPC_ID_DOWNLOADER = 82;
    public static final int IPC_ID_PIN_CHANNEL = 83;

    // IPC_ID_MAIN_SERVICE: the reply carries the file bridge binder under "main_service_bridge".
    public static final int CMD_ID_Hello = 1;

    public interface AsyncIpcMessageReceiver {
        void SetMessengerClient(MessengerClient messenger_client);
        void OnAsyncIpcMessage(Bundle ipc_obj);
    }

    private final Context mContext;
    /**
     * Volatile so that a send from any thread sees the latest binding.
     */
    private volatile Messenger mService = null;
    private volatile MainServiceBridgeProxy mMainServiceBridge = null;
    private final Map<Integer, AsyncIpcMessageReceiver> mReceivers =
            new LinkedHashMap<Integer, AsyncIpcMessageReceiver>();

    /**
     * The replyTo of every outgoing message; the service's answers run handleMessage on the main
     * thread.
     */
    private final Messenger mReplyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onServiceMessage(msg.getData());
        }
    });

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) {
                Log.e(TAG, "onServiceConnected(): no TV service");
                return;
            }
            Log.i(TAG, "onServiceConnected()");
            mService = new Messenger(service);
            // Sent before the receivers are told, so Hello is the first message of each binding.
            SendIpcMessage(0, buildIpcBundle(IPC_ID_MAIN_SERVICE, CMD_ID_Hello, new Bundle()));
            for (AsyncIpcMessageReceiver receiver : mReceivers.values()) {
                receiver.SetMessengerClient(MessengerClient.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected()");
            onDisconnected();
        }
    };

    public MessengerClient(Context context) {
        // Binding with the application context ties the binding to the app rather than to the
        // caller's component.
        mContext = context.getApplicationContext();
    }

    public static Bundle buildIpcBundle(int ipc_id, int cmd_id, Bundle params) {
        Bundle ipc_obj = new Bundle();
        ipc_obj.putInt("ipc_id", ipc_id);
        ipc_obj.putInt("cmd", cmd_id);
        ipc_obj.putBundle("params", params);
        return ipc_obj;
    }

    /** Receivers are registered before connect(). */
    public void registerAsyncIpcMessageReceiver(int ipc_id, AsyncIpcMessageReceiver receiver) {
        // One receiver per ipc_id; registering again replaces the earlier one.
        mReceivers.put(ipc_id, receiver);
    }

    public void connect() {
        Intent intent = new Intent();
        intent.setComponent(SERVICE_COMPONENT);
        // BIND_AUTO_CREATE starts the service if it isn't running; bound is false when the system
        // finds no such service or refuses the bind.
        boolean bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "connect(): bound=" + bound);
    }

    /** Sends one IPC bundle; false when the TV service is not bound or the send failed. */
    public boolean SendIpcMessage(int msg_type, Bundle ipc_obj) {
        // Read once into a local, so a disconnect between the check and send() can't null it.
        Messenger service = mService;
        if (service == null) {
            Log.w(TAG, "SendIpcMessage(): not connected");
            return false;
        }
        Message msg = Message.obtain(null, msg_type);
        msg.setData(ipc_obj);
        // Gives the service a Messenger to answer on.
        msg.replyTo = mReplyMessenger;
        try {
            service.send(msg);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "SendIpcMessage(): RemoteException");
            return false;
        }
    }

    public MainServiceBridgeProxy getMainServiceBridge() {
        return mMainServiceBridge;
    }

    private void onDisconnected() {
        // Returns early when already cleared, so receivers hear of a given loss only once.
        if (mService == null) return;
        mService = null;
        mMainServiceBridge = null;
        for (AsyncIpcMessageReceiver receiver : mReceivers.values()) {
            receiver.SetMessengerClient(null);
        }
    }

    private void onServiceMessage(Bundle ipc_obj) {
        int ipc_id = ipc_obj.getInt("ipc_id");
        if (ipc_id == IPC_ID_MAIN_SERVICE) {
            // The main-service reply carries only the bridge binder, so it ends here and reaches
            // no receiver.
            IBinder bridge = ipc_obj.getBundle("params").getBinder("main_service_bridge");
            mMainServiceBridge = new MainServiceBridgeProxy(bridge);
            return;
        }
        AsyncIpcMessageReceiver receiver = mReceivers.get(ipc_id);
        if (receiver == null) {
            Log.e(TAG, "onServiceMessage(): no receiver for ipc_id=" + ipc_id);
        } else {
            receiver.OnAsyncIpcMessage(ipc_obj);
        }
    }
}

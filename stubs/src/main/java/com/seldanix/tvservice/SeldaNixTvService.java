package com.seldanix.tvservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import cn.seldanix.process_utils.MathProxy;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the TV service app (another app on the TV) that the receiver binds through
 * MessengerClient. It answers what the client sends: the downloader (ipc id 82; downloads over
 * HTTP into its own folder and serves those files through its file bridge), the pin channels
 * (ipc id 83; pushPhoneMessage plays the phone's part) and the activity's life cycle messages
 * (ipc id 81; kept in getActivityMessages()).
 */
public class SeldaNixTvService extends Service {
    private static final String TAG = "SeldaNixTvService";

    private static final int IPC_ID_MAIN_SERVICE = 80;
    private static final int IPC_ID_ACTIVITY = 81;
    private static final int IPC_ID_DOWNLOADER = 82;
    private static final int IPC_ID_PIN_CHANNEL = 83;

    private static final String[] ACTIVITY_COMMANDS = {"", "activity_start", "activity_switching",
            "activity_ready", "activity_shutdown_without_crash", "disable_multi_players",
            "set_control_page"};

    private static final int DOWNLOADER_DownloadFile = 1;
    private static final int DOWNLOADER_RemoveDownloader = 3;
    private static final int DOWNLOADER_RemoveDownloaderLocalFile = 4;
    private static final int DOWNLOADER_OnFinished = 1;
    private static final int DOWNLOADER_OnProgressUpdate = 2;
    private static final int DOWNLOADER_OnFailed = 3;
    private static final int REASON_net_issue = 11;
    private static final int REASON_io_issue = 14;

    private static final int PIN_Connect = 1;
    private static final int PIN_OnConnected = 2;
    private static final int PIN_OnMessage = 3;
    private static final int PIN_SendToSender = 4;

    private static final int FILE_Open = IBinder.FIRST_CALL_TRANSACTION;
    private static final int FILE_Read = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int FILE_Close = IBinder.FIRST_CALL_TRANSACTION + 2;

    private final List<String> mActivityMessages = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Messenger> mPinClients = new HashMap<String, Messenger>();
    private final Map<String, List<String>> mMessagesToPhone = new HashMap<String, List<String>>();
    private final Set<String> mDownloading = new HashSet<String>();
    private final Map<String, File> mDownloadedFiles = new HashMap<String, File>();
    private final Map<String, InputStream> mOpenFiles = new HashMap<String, InputStream>();
    private int mNextFileToken = 0;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onIpcMessage(msg.getData(), msg.replyTo);
        }
    });

    private final Binder mFileBridge = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case FILE_Open:
                    reply.writeString(openFile(data.readString()));
                    return true;
                case FILE_Read:
                    readFile(data.readString(), data.readInt(), reply);
                    return true;
                case FILE_Close:
                    closeFile(data.readString());
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    /** The life cycle messages the activity sent, e.g. "activity_ready". */
    public List<String> getActivityMessages() {
        return new ArrayList<String>(mActivityMessages);
    }

    /** Sends a message to the pin channel of pair_id as the phone would; false if not connected. */
    public synchronized boolean pushPhoneMessage(String pair_id, String message) {
        Bundle params = new Bundle();
        params.putString("pair_id", pair_id);
        params.putString("message", message);
        return reply(mPinClients.get(pair_id), IPC_ID_PIN_CHANNEL, PIN_OnMessage, params);
    }

    /** The messages the pin channel of pair_id sent to the phone. */
    public synchronized List<String> getMessagesToPhone(String pair_id) {
        List<String> messages = mMessagesToPhone.get(pair_id);
        return messages == null ? new ArrayList<String>() : new ArrayList<String>(messages);
    }

    private File getDownloadFolder() {
        return new File(getApplicationInfo().dataDir, "tvservice_downloads");
    }

    private void onIpcMessage(Bundle ipc_obj, Messenger client) {
        int ipc_id = ipc_obj.getInt("ipc_id");
        int cmd = ipc_obj.getInt("cmd");
        Bundle params = ipc_obj.getBundle("params");
        switch (ipc_id) {
            case IPC_ID_MAIN_SERVICE:
                Bundle bridge = new Bundle();
                bridge.putBinder("main_service_bridge", mFileBridge);
                reply(client, IPC_ID_MAIN_SERVICE, cmd, bridge);
                break;
            case IPC_ID_ACTIVITY:
                String name = cmd < ACTIVITY_COMMANDS.length ? ACTIVITY_COMMANDS[cmd] : "cmd" + cmd;
                mActivityMessages.add(params.isEmpty() ? name : name + " " + params);
                break;
            case IPC_ID_DOWNLOADER:
                onDownloaderCommand(cmd, params, client);
                break;
            case IPC_ID_PIN_CHANNEL:
                onPinCommand(cmd, params, client);
                break;
            default:
                Log.e(TAG, "onIpcMessage(): unknown ipc_id=" + ipc_id);
        }
    }

    private synchronized void onPinCommand(int cmd, Bundle params, Messenger client) {
        String pair_id = params.getString("pair_id");
        if (cmd == PIN_Connect) {
            mPinClients.put(pair_id, client);
            reply(client, IPC_ID_PIN_CHANNEL, PIN_OnConnected, params);
        } else if (cmd == PIN_SendToSender) {
            if (!mMessagesToPhone.containsKey(pair_id)) {
                mMessagesToPhone.put(pair_id, new ArrayList<String>());
            }
            mMessagesToPhone.get(pair_id).add(params.getString("message"));
        }
    }

    private void onDownloaderCommand(int cmd, Bundle params, final Messenger client) {
        switch (cmd) {
            case DOWNLOADER_DownloadFile:
                try {
                    JSONObject settings = new JSONObject(params.getString("settings"));
                    final String url = settings.getString("download_url");
                    final File file = new File(getDownloadFolder(),
                            settings.getString("suggest_file_name"));
                    final boolean renew = params.getBoolean("renew");
                    synchronized (mDownloading) {
                        if (!mDownloading.add(url)) return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            download(url, file, renew, client);
                            synchronized (mDownloading) {
                                mDownloading.remove(url);
                            }
                        }
                    }).start();
                } catch (JSONException e) {
                    Log.e(TAG, "onDownloaderCommand(): bad settings");
                }
                break;
            case DOWNLOADER_RemoveDownloader:
            case DOWNLOADER_RemoveDownloaderLocalFile:
                String url = params.getString("url");
                File file = downloadedFile(url);
                if (file != null) file.delete();
                break;
            default:
                Log.i(TAG, "onDownloaderCommand(): ignored cmd=" + cmd);
        }
    }

    private synchronized File downloadedFile(String url) {
        return mDownloadedFiles.get(url);
    }

    private void download(String url, File file, boolean renew, Messenger client) {
        Bundle params = new Bundle();
        params.putString("download_url", url);
        // A file is fetched again unless it was downloaded from this same URL.
        if (renew || !file.exists() || !file.equals(downloadedFile(url))) {
            int reason = fetch(url, file, client);
            if (reason != 0) {
                file.delete();
                params.putInt("failed_reason", reason);
                reply(client, IPC_ID_DOWNLOADER, DOWNLOADER_OnFailed, params);
                return;
            }
        }
        synchronized (this) {
            mDownloadedFiles.values().remove(file);
            mDownloadedFiles.put(url, file);
        }
        params.putString("copy_from_path", file.getAbsolutePath());
        params.putString("md5_in_server", MathProxy.getFileMd5(file.getPath()));
        reply(client, IPC_ID_DOWNLOADER, DOWNLOADER_OnFinished, params);
    }

    /** Downloads url into file; returns 0 or the failure reason. */
    private int fetch(String url, File file, Messenger client) {
        FileOutputStream out;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
        } catch (IOException e) {
            Log.e(TAG, "fetch(): can't write " + file);
            return REASON_io_issue;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "fetch(): HTTP " + connection.getResponseCode() + " for " + url);
                return REASON_net_issue;
            }
            long total = connection.getContentLength();
            long done = 0;
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                if (total > 0) {
                    Bundle params = new Bundle();
                    params.putString("download_url", url);
                    params.putDouble("percent", (double) done / total);
                    reply(client, IPC_ID_DOWNLOADER, DOWNLOADER_OnProgressUpdate, params);
                }
            }
            in.close();
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "fetch(): " + e);
            return REASON_net_issue;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "fetch(): close failed");
            }
        }
    }

    // The file bridge: paths are relative to the service's data folder.
    private synchronized String openFile(String sub_path) {
        try {
            String token = "file" + (++mNextFileToken);
            mOpenFiles.put(token, new FileInputStream(getApplicationInfo().dataDir + sub_path));
            return token;
        } catch (IOException e) {
            Log.e(TAG, "openFile(): can't open " + sub_path);
            return null;
        }
    }

    private void readFile(String token, int len, Parcel reply) {
        InputStream in;
        synchronized (this) {
            in = mOpenFiles.get(token);
        }
        try {
            byte[] buffer = new byte[len];
            int read_len = in.read(buffer, 0, len);
            reply.writeInt(read_len);
            if (read_len > 0) reply.writeByteArray(buffer, 0, read_len);
        } catch (Exception e) {
            Log.e(TAG, "readFile(): " + e);
            reply.writeInt(-2);
        }
    }

    private synchronized void closeFile(String token) {
        InputStream in = mOpenFiles.remove(token);
        try {
            if (in != null) in.close();
        } catch (IOException e) {
            Log.e(TAG, "closeFile(): close failed");
        }
    }

    private static boolean reply(Messenger client, int ipc_id, int cmd, Bundle params) {
        if (client == null) return false;
        Bundle ipc_obj = new Bundle();
        ipc_obj.putInt("ipc_id", ipc_id);
        ipc_obj.putInt("cmd", cmd);
        ipc_obj.putBundle("params", params);
        Message msg = Message.obtain(null, 0);
        msg.setData(ipc_obj);
        try {
            client.send(msg);
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "reply(): RemoteException");
            return false;
        }
    }
}

/*
 * Links an activity to the TV service through one MessengerClient, which routes incoming messages
 * by IPC id: downloader traffic goes to a DownloaderClientSite and activity traffic goes to
 * mActivityReceiver. When the messenger hands over a client, the receiver sends the start command
 * with the content id, the derived pair id and the control page. It then sends the commands that
 * failed earlier, in their original order, and runs the inited callback once. All life-cycle
 * notices pass through sendActivityCommand, which queues any bundle the messenger refuses.
 * downloadFile turns its arguments into a JSON settings string and gives the downloader reflected
 * listener methods, with failure codes mapped to three local reasons.
 */
package com.seldanix.service_client;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.chromium.content.browser.service_public.DownloaderClientSite;
import org.chromium.content.browser.service_public.IdsGenerator;
import org.chromium.content.browser.service_public.MessengerClient;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The activity's link to the TV service app: tells the service about the activity's life cycle
 * and its phone control page, and downloads files through the service's downloader.
 */
public class SeldaNixTvBridgeClient {
    private static final String TAG = "SeldaNixTvBridgeClient";

    // Commands of MessengerClient.IPC_ID_ACTIVITY.
    private static final int CMD_ID_ActivityStart = 1;
    private static final int CMD_ID_ActivitySwitching = 2;
    private static final int CMD_ID_ActivityReady = 3;
    private static final int CMD_ID_ActivityShutDownWithoutCrash = 4;
    private static final int CMD_ID_DisableMultiPlayers = 5;
    private static final int CMD_ID_SetControlPage = 6;

    // Failure reasons given to DownloadStatusListener.onFailed (the same values as AutoUpdateTv's).
    private static final int REASON_md5_failed = 0;
    private static final int REASON_net_issue = 1;
    private static final int REASON_file_issue = 2;

    /**
     * Holds the phone control page URL and its version name. controlPageParams copies both into
     * the start command and into each set-control-page request.
     */
    public static class ControlPageSetting {
        private final String mUrl;
        private final String mVerName;

        public ControlPageSetting(String url, String ver_name) {
            mUrl = url;
            mVerName = ver_name;
        }
    }

    public interface DownloadStatusListener {
        void onProgressUpdate(double percent);
        void onFinished();
        void onFailed(int failed_reason);
    }

    /**
     * Set once at construction. It is sent with the start command and is also used there to derive
     * the service pair id.
     */
    private String mContentId;
    private ControlPageSetting mControlPageSetting;
    /**
     * The field is cleared before the callback runs, so the callback runs at most once even if the
     * messenger reports a client again.
     */
    private Runnable mInitedCallback;
    /**
     * Read by the runnable posted in createSeldaNixTvBridgeInActivity. Clearing it only has an
     * effect if done before that runnable runs on the main looper.
     */
    private boolean mAutoConnect = true;
    private MessengerClient mMessengerClient;
    private DownloaderClientSite mDownloaderClientSite;
    // Activity commands sent before the service connected, sent in order after activity_start.
    private final ArrayList<Bundle> mUnsentActivityCommands = new ArrayList<Bundle>();

    private MessengerClient.AsyncIpcMessageReceiver mActivityReceiver =
            new MessengerClient.AsyncIpcMessageReceiver() {
        @Override
        public void SetMessengerClient(MessengerClient messenger_client) {
            // A null client is ignored: no start command is sent and the inited callback stays
            // pending.
            if (messenger_client == null) return;
            Bundle params = controlPageParams();
            params.putString("content_id", mContentId);
            params.putString("service_pair_id", IdsGenerator.getServicePairId(mContentId));
            // The start command goes out before the queued commands. If it cannot be sent,
            // sendActivityCommand appends it to the end of the queue, behind any commands queued
            // earlier.
            sendActivityCommand(CMD_ID_ActivityStart, params);
            // Queued bundles are sent oldest first, and each is removed only after a successful
            // send. The loop stops at the first failure, so the remaining bundles keep their order
            // for the next connection.
            while (!mUnsentActivityCommands.isEmpty()
                    && mMessengerClient.SendIpcMessage(0, mUnsentActivityCommands.get(0))) {
                mUnsentActivityCommands.remove(0);
            }
            if (mInitedCallback != null) {
                Runnable inited_callback = mInitedCallback;
                mInitedCallback = null;
                inited_callback.run();
            }
        }

        @Override
        public void OnAsyncIpcMessage(Bundle ipc_obj) {
            // Incoming activity messages are only logged. This receiver acts only on
            // SetMessengerClient.
            Log.d(TAG, "OnAsyncIpcMessage(): cmd=" + ipc_obj.getInt("cmd"));
        }
    };

    private SeldaNixTvBridgeClient(Activity activity, String content_id,
            ControlPageSetting control_page_setting, Runnable inited_callback) {
        mContentId = content_id;
        mControlPageSetting = control_page_setting;
        mInitedCallback = inited_callback;
        mMessengerClient = new MessengerClient(activity);
        mDownloaderClientSite = new DownloaderClientSite(activity);
        // Both receivers are registered in the constructor, before any connect call, so they are
        // in place when the first messages arrive.
        mMessengerClient.registerAsyncIpcMessageReceiver(
                MessengerClient.IPC_ID_DOWNLOADER, mDownloaderClientSite);
        mMessengerClient.registerAsyncIpcMessageReceiver(
                MessengerClient.IPC_ID_ACTIVITY, mActivityReceiver);
    }

    /**
     * Connects to the TV service on the next main loop turn unless disableAutoConnectToService()
     * is called first. inited_callback runs once the service is connected.
     */
    public static SeldaNixTvBridgeClient createSeldaNixTvBridgeInActivity(Activity activity,
            String content_id, ControlPageSetting control_page_setting, Runnable inited_callback) {
        final SeldaNixTvBridgeClient client = new SeldaNixTvBridgeClient(
                activity, content_id, control_page_setting, inited_callback);
        // The connect is deferred to a later turn of the main looper. This lets a caller call
        // disableAutoConnectToService right after creation and connect later with
        // manualConnectToService, as ContentShellActivity does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (client.mAutoConnect) client.manualConnectToService();
            }
        });
        return client;
    }

    public void disableAutoConnectToService() {
        mAutoConnect = false;
    }

    public void manualConnectToService() {
        // The result arrives asynchronously through mActivityReceiver.SetMessengerClient, which
        // then sends the start command and the queued commands.
        mMessengerClient.connect();
    }

    public String getContentId() {
        return mContentId;
    }

    public void indicateActivitySwitching() {
        sendActivityCommand(CMD_ID_ActivitySwitching, new Bundle());
    }

    public void notifyActivityReady() {
        sendActivityCommand(CMD_ID_ActivityReady, new Bundle());
    }

    public void indicateActivityShutDownWithoutCrash() {
        sendActivityCommand(CMD_ID_ActivityShutDownWithoutCrash, new Bundle());
    }

    public void disableMultiPlayers() {
        sendActivityCommand(CMD_ID_DisableMultiPlayers, new Bundle());
    }

    /** Asks the TV service to show the activity's default control page on the phones. */
    public void resetControlPage() {
        // Sends the control page given at construction again, using the same keys as the start
        // command but without the ids.
        sendActivityCommand(CMD_ID_SetControlPage, controlPageParams());
    }

    /**
     * Downloads url through the TV service into move_to_folder/suggest_file_name. speed is the
     * speed limit (-1 for none), thread_count the download threads.
     */
    public void downloadFile(String url, String suggest_file_name, String move_to_folder,
            final DownloadStatusListener listener, int speed, int thread_count, Boolean renew) {
        String settings;
        DownloaderClientSite.TaskStatusListener task_listener;
        try {
            JSONObject settings_json = new JSONObject();
            settings_json.put("download_url", url);
            settings_json.put("suggest_file_name", suggest_file_name);
            settings_json.put("move_to_folder", move_to_folder);
            settings_json.put("speed", speed);
            settings_json.put("thread_count", thread_count);
            settings = settings_json.toString();
            // Progress and finish pass straight through. Only the failure code is translated, by
            // mapFailedReason, before the caller's listener sees it.
            DownloadStatusListener mapped_listener = new DownloadStatusListener() {
                @Override
                public void onProgressUpdate(double percent) {
                    listener.onProgressUpdate(percent);
                }

                @Override
                public void onFinished() {
                    listener.onFinished();
                }

                @Override
                public void onFailed(int failed_reason) {
                    listener.onFailed(mapFailedReason(failed_reason));
                }
            };
            // The downloader is given Method objects taken from the interface, plus the wrapper to
            // invoke them on. If a lookup or the JSON building fails, the call ends with a log: no
            // download starts and the listener is never called.
            task_listener = new DownloaderClientSite.TaskStatusListener(
                    DownloadStatusListener.class.getMethod("onFinished"),
                    DownloadStatusListener.class.getMethod("onProgressUpdate", double.class),
                    DownloadStatusListener.class.getMethod("onFailed", int.class),
                    mapped_listener);
        } catch (JSONException | NoSuchMethodException e) {
            Log.e(TAG, "downloadFile(): " + e);
            return;
        }
        // This point is reached only when both the settings string and the task listener were
        // built without error.
        mDownloaderClientSite.downloadFile(settings, task_listener, renew);
    }

    private static int mapFailedReason(int service_reason) {
        // Example: DownloaderClientSite.REASON_not_network becomes REASON_net_issue (1). Any code
        // not listed here, including an unknown one, becomes REASON_file_issue (2).
        switch (service_reason) {
            case DownloaderClientSite.REASON_md5_failed:
                return REASON_md5_failed;
            case DownloaderClientSite.REASON_net_issue:
            case DownloaderClientSite.REASON_not_network:
                return REASON_net_issue;
            default:
                return REASON_file_issue;
        }
    }

    private Bundle controlPageParams() {
        Bundle params = new Bundle();
        // mControlPageSetting must be non-null. Its fields are copied under the control_page_*
        // keys, and a null URL or version name is stored as null.
        params.putString("control_page_url", mControlPageSetting.mUrl);
        params.putString("control_page_ver_name", mControlPageSetting.mVerName);
        return params;
    }

    private void sendActivityCommand(int cmd_id, Bundle params) {
        // Every activity command uses IPC_ID_ACTIVITY and passes 0 as the first argument to
        // SendIpcMessage, the same value the flush loop uses for queued bundles. A refused bundle
        // is queued for the next SetMessengerClient.
        Bundle ipc_obj =
                MessengerClient.buildIpcBundle(MessengerClient.IPC_ID_ACTIVITY, cmd_id, params);
        if (!mMessengerClient.SendIpcMessage(0, ipc_obj)) {
            Log.w(TAG, "sendActivityCommand(): not sent yet, cmd=" + cmd_id);
            mUnsentActivityCommands.add(ipc_obj);
        }
    }
}

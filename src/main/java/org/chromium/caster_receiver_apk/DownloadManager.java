package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.chromium.content.browser.ContentViewProxy;

/**
 * The shell's downloader, installed into ShellManager and shown to the page as "jDownloadManager".
 * It keeps whether the user is to be told about downloads.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    private boolean mDownloadNotify = false;

    public DownloadManager(Context context, ContentViewProxy content_view_proxy) {
    }

    public void setDownloadNotify(boolean is_show) {
        Log.i(TAG, "setDownloadNotify(): " + is_show);
        mDownloadNotify = is_show;
    }

    @JavascriptInterface
    public boolean isDownloadNotify() {
        return mDownloadNotify;
    }
}

package org.chromium.caster_receiver_apk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.seldanix.process_utils.ReleaseTvConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Fetches a game's package, the zip "<game base url><package>.zip", and unzips it into the
 * folder "<package>" of the app's files. The work runs on its own thread; the listener hears
 * everything on the main thread.
 */
public class GameDownload {
    private static final String TAG = "GameDownload";

    private static final int STEP_DOWNLOAD = 11;
    private static final int STEP_UNZIP = 12;

    // failure reasons, as ContentShellActivity.sendDownloadErrorInfo shows them
    static final int REASON_ZIP = 10;
    static final int REASON_CONNECT_LOST = 11;
    static final int REASON_FILE_IO = 12;
    static final int REASON_NET_ISSUE = 13;
    static final int REASON_USER_CANCEL = 20;

    public interface StatusListener {
        void onFinished();
        void onProgressUpdate(int step, double percent);
        void onFailed(int reason);
        void onDownloadNeeded();
    }

    private Activity mActivity;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private StatusListener mListener;
    // main thread only: a download runs and its end has not been reported yet
    private boolean mActive;
    private volatile boolean mStopped;

    public GameDownload(Activity activity) {
        mActivity = activity;
    }

    /**
     * Downloads the package and unzips it over what is in its folder. The activity's only call
     * starts at STEP_DOWNLOAD with renew false, so firstStep and renew change nothing.
     */
    public void StartDownload(final String packageName, int firstStep,
            StatusListener listener, boolean renew) {
        mListener = listener;
        mActive = true;
        mStopped = false;
        final String url = ReleaseTvConfig.getConfig(mActivity).mGameBaseUrl + packageName + ".zip";
        final File filesDir = mActivity.getFilesDir();
        Log.i(TAG, "StartDownload(): " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zip = new File(filesDir, packageName + ".zip");
                int result = download(url, zip);
                if (result == 0) {
                    result = unzip(zip, new File(filesDir, packageName));
                }
                zip.delete();
                reportEnd(result);
            }
        }, TAG).start();
    }

    /**
     * Stops the running download; the listener hears REASON_USER_CANCEL and nothing after it.
     */
    public void stopDownload() {
        if (!mActive) {
            return;
        }
        mActive = false;
        mStopped = true;
        mListener.onFailed(REASON_USER_CANCEL);
    }

    // Returns 0 once the zip is in the file, -1 when the server has no such package, or a
    // failure reason.
    private int download(String url, File zip) {
        HttpURLConnection conn = null;
        OutputStream out = null;
        // the reason an IOException at the current step means
        int reason = REASON_NET_ISSUE;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return -1;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download(): HTTP " + code);
                return REASON_NET_ISSUE;
            }
            long length = conn.getContentLengthLong();
            InputStream in = conn.getInputStream();
            reason = REASON_FILE_IO;
            out = new FileOutputStream(zip);
            reportProgress(STEP_DOWNLOAD, 0);
            byte[] buf = new byte[8192];
            long count = 0;
            int lastPercent = 0;
            while (true) {
                reason = REASON_CONNECT_LOST;
                int n = in.read(buf);
                if (n < 0) {
                    return 0;
                }
                if (mStopped) {
                    return REASON_USER_CANCEL;
                }
                reason = REASON_FILE_IO;
                out.write(buf, 0, n);
                count += n;
                if (length > 0 && (int) (count * 100 / length) != lastPercent) {
                    lastPercent = (int) (count * 100 / length);
                    reportProgress(STEP_DOWNLOAD, (double) count / length);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "download(): " + e);
            return reason;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Returns 0 once every entry is in gameDir, or a failure reason.
    private int unzip(File zip, File gameDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            reportProgress(STEP_UNZIP, 0);
            byte[] buf = new byte[8192];
            int total = zipFile.size();
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                if (mStopped) {
                    return REASON_USER_CANCEL;
                }
                ZipEntry entry = entries.nextElement();
                File file = new File(gameDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(file);
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    out.close();
                }
                done++;
                reportProgress(STEP_UNZIP, (double) done / total);
            }
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "unzip(): " + e);
            return REASON_ZIP;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void reportProgress(final int step, final double percent) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActive) {
                    mListener.onProgressUpdate(step, percent);
                }
            }
        });
    }

    // result: 0 finished, -1 download needed, otherwise a failure reason
    private void reportEnd(final int result) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mActive) {
                    return;
                }
                mActive = false;
                if (result == 0) {
                    mListener.onFinished();
                } else if (result == -1) {
                    mListener.onDownloadNeeded();
                } else {
                    mListener.onFailed(result);
                }
            }
        });
    }
}

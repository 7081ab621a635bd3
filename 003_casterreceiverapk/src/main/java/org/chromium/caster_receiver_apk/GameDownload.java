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

    public static final int STEP_CHECK = 10;
    public static final int STEP_DOWNLOAD = 11;
    public static final int STEP_UNZIP = 12;

    // failure reasons, as ContentShellActivity.sendDownloadErrorInfo shows them
    public static final int REASON_ZIP = 10;
    public static final int REASON_CONNECT_LOST = 11;
    public static final int REASON_FILE_IO = 12;
    public static final int REASON_NET_ISSUE = 13;
    public static final int REASON_NO_ENOUGH_SPACE = 19;
    public static final int REASON_USER_CANCEL = 20;

    private static final int TIMEOUT_MS = 15000;

    public interface StautsListener {
        void onFinished();
        void onProgressUpdate(int step, double percent);
        void onFailed(int reason);
        void onDownloadNeeded();
    }

    private Activity mActivity;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private StautsListener mListener;
    // main thread only: a download runs and its end has not been reported yet
    private boolean mActive;
    private volatile boolean mStopped;

    public GameDownload(Activity activity) {
        mActivity = activity;
    }

    /**
     * firstStep STEP_CHECK first looks for the package already unzipped in the app's files and
     * finishes at once when it is there; STEP_DOWNLOAD always downloads. renew clears the
     * package's folder before unzipping; otherwise the zip is unpacked over what is there.
     */
    public void StartDownload(final String packageName, final int firstStep,
            StautsListener listener, final boolean renew) {
        mListener = listener;
        mActive = true;
        mStopped = false;
        final String url = ReleaseTvConfig.getConfig(mActivity).mGameBaseUrl + packageName + ".zip";
        final File filesDir = mActivity.getFilesDir();
        Log.i(TAG, "StartDownload(): " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File gameDir = new File(filesDir, packageName);
                if (firstStep == STEP_CHECK) {
                    reportProgress(STEP_CHECK, 0);
                    if (gameDir.isDirectory()) {
                        reportEnd(0);
                        return;
                    }
                }
                File zip = new File(filesDir, packageName + ".zip");
                int result = download(url, zip);
                if (result == 0) {
                    if (renew) {
                        deleteAll(gameDir);
                    }
                    result = unzip(zip, gameDir);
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

    // Returns 0 once the whole zip is in the file, -1 when the server has no such package, or a
    // failure reason.
    private int download(String url, File zip) {
        HttpURLConnection conn = null;
        try {
            InputStream in;
            long length;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    return -1;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "download(): HTTP " + code);
                    return REASON_NET_ISSUE;
                }
                length = conn.getContentLengthLong();
                in = conn.getInputStream();
            } catch (IOException e) {
                Log.e(TAG, "download(): " + e);
                return REASON_NET_ISSUE;
            }
            if (length > 0 && zip.getParentFile().getUsableSpace() < length) {
                return REASON_NO_ENOUGH_SPACE;
            }
            OutputStream out;
            try {
                out = new FileOutputStream(zip);
            } catch (IOException e) {
                return REASON_FILE_IO;
            }
            reportProgress(STEP_DOWNLOAD, 0);
            byte[] buf = new byte[8192];
            long count = 0;
            int lastPercent = 0;
            try {
                while (true) {
                    int n;
                    try {
                        n = in.read(buf);
                    } catch (IOException e) {
                        Log.e(TAG, "download(): " + e);
                        return REASON_CONNECT_LOST;
                    }
                    if (n < 0) {
                        break;
                    }
                    if (mStopped) {
                        return REASON_USER_CANCEL;
                    }
                    try {
                        out.write(buf, 0, n);
                    } catch (IOException e) {
                        return REASON_FILE_IO;
                    }
                    count += n;
                    if (length > 0 && (int) (count * 100 / length) != lastPercent) {
                        lastPercent = (int) (count * 100 / length);
                        reportProgress(STEP_DOWNLOAD, (double) count / length);
                    }
                }
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (length > 0 && count < length) {
                return REASON_CONNECT_LOST;
            }
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    // Returns 0 once every entry is in gameDir, or a failure reason.
    private int unzip(File zip, File gameDir) {
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(zip);
        } catch (IOException e) {
            Log.e(TAG, "unzip(): " + e);
            return REASON_ZIP;
        }
        try {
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
                    OutputStream out;
                    try {
                        out = new FileOutputStream(file);
                    } catch (IOException e) {
                        in.close();
                        return REASON_FILE_IO;
                    }
                    try {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            try {
                                out.write(buf, 0, n);
                            } catch (IOException e) {
                                return REASON_FILE_IO;
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                }
                done++;
                reportProgress(STEP_UNZIP, (double) done / total);
            }
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "unzip(): " + e);
            return REASON_ZIP;
        } finally {
            try {
                zipFile.close();
            } catch (IOException e) {
            }
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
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

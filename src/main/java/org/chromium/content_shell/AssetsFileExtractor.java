/*
 * Copies the named assets into asset_res under the app's data folder, then posts the result to the
 * listener on the main thread. The package's lastUpdateTime, stored in shared preferences after a
 * full success, marks the assets as extracted. When it differs, every file is copied again;
 * otherwise only missing files are copied. extractFiles itself runs on the calling thread.
 */
package org.chromium.content_shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the page's files from the assets into asset_res/ in the app's data folder, and tells
 * the listener on the UI thread. The assets are new when this install has not extracted them yet.
 */
public class AssetsFileExtractor {
    private static final String TAG = "AssetsFileExtractor";
    private static final String PREFS_FILE = "assets_extractor";
    private static final String PREFS_INSTALL_TIME = "extracted_install_time";

    public interface extractorListener {
        void onExtractDone(boolean is_success);
    }

    private final Context mContext;
    private final extractorListener mListener;
    private boolean mIsNewAssets = false;

    public AssetsFileExtractor(Context context, extractorListener listener) {
        mContext = context;
        mListener = listener;
    }

    public boolean isNewAssets() {
        return mIsNewAssets;
    }

    public void extractFiles(String... names) {
        File out_dir = new File(mContext.getApplicationInfo().dataDir, "asset_res");
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        long install_time = getInstallTime();
        // A value that was never stored reads as -1, so a first run counts as new.
        mIsNewAssets = prefs.getLong(PREFS_INSTALL_TIME, -1) != install_time;

        boolean success = true;
        out_dir.mkdirs();
        for (String name : names) {
            File out_file = new File(out_dir, name);
            // Files already present are kept unless the install changed.
            if (!mIsNewAssets && out_file.exists()) {
                continue;
            }
            // Stops at the first failed copy, so later names are not tried.
            if (!copyAsset(name, out_file)) {
                success = false;
                break;
            }
        }
        // The time is saved only after every copy worked, so after a failed run everything is
        // copied again next time.
        if (success) {
            prefs.edit().putLong(PREFS_INSTALL_TIME, install_time).commit();
        }

        final boolean is_success = success;
        // The listener runs on the main thread, whatever thread called extractFiles.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onExtractDone(is_success);
            }
        });
    }

    private long getInstallTime() {
        try {
            return mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives 0, which then serves as the install time.
            return 0;
        }
    }

    private boolean copyAsset(String name, File out_file) {
        try {
            InputStream is = mContext.getAssets().open(name);
            FileOutputStream fos = new FileOutputStream(out_file);
            // Copies in 8 KB blocks until read() returns -1.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "extractFiles(): can not copy " + name, e);
            return false;
        }
    }
}

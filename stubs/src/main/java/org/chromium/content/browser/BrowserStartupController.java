// Stand-in for the Chromium content engine's BrowserStartupController (starts the browser
// process); the start succeeds at once, the async result is posted to the main thread.
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BrowserStartupController {
    private static final String TAG = "BrowserStartupController";

    public interface StartupCallback {
        void onSuccess(boolean alreadyStarted);
        void onFailure();
    }

    private static BrowserStartupController sInstance;

    private boolean mStarted = false;

    public static BrowserStartupController get(Context context) {
        if (sInstance == null) {
            sInstance = new BrowserStartupController();
        }
        return sInstance;
    }

    public boolean startBrowserProcessesSync(int maxRenderers) {
        Log.i(TAG, "startBrowserProcessesSync(): maxRenderers=" + maxRenderers);
        mStarted = true;
        return true;
    }

    /**
     * Unlike Chromium, which starts the native browser process and can call onFailure, this stub
     * starts nothing and always posts onSuccess.
     */
    public void startBrowserProcessesAsync(final StartupCallback callback) {
        final boolean already_started = mStarted;
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(already_started);
            }
        });
    }
}

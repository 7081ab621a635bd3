// Stand-in for the Chromium content shell's ShellManager (the view that holds the active Shell),
// with the project's hooks: the ContentViewProxy follows the active shell's ContentView, and the
// page events of the active shell go to the NewPageSensorReceiver.
package org.chromium.content_shell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import org.chromium.caster_receiver_apk.DownloadManager;
import org.chromium.content.browser.ContentView;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.NewPageSensorReceiver;
import org.chromium.ui.WindowAndroid;

public class ShellManager extends FrameLayout implements ContentView.PageObserver {
    private static final String TAG = "ShellManager";

    private Shell mActiveShell;
    private ContentViewProxy mContentViewProxy;
    private NewPageSensorReceiver mNewPageSensor;

    public ShellManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void installContentViewProxy(ContentViewProxy proxy) {
        mContentViewProxy = proxy;
    }

    // The stand-in engine has no window, no startup URL of its own and no downloads: these
    // keep nothing.
    public void setWindow(WindowAndroid window) {
    }

    public void setStartupUrl(String url) {
    }

    public void installDownloader(DownloadManager download_manager) {
    }

    public void installNewPageSensor(NewPageSensorReceiver sensor) {
        mNewPageSensor = sensor;
    }

    /** Replaces the active shell by a new one that loads url. */
    public void launchShell(String url) {
        Log.i(TAG, "launchShell(): " + url);
        closeShellAllWindows();
        Shell shell = new Shell(getContext());
        addView(shell, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mActiveShell = shell;
        shell.getContentView().setPageObserver(this);
        if (mContentViewProxy != null) {
            mContentViewProxy.coreSetContentView(shell.getContentView());
        }
        shell.loadUrl(url);
        shell.getContentView().requestFocus();
    }

    public Shell getActiveShell() {
        return mActiveShell;
    }

    public void closeShellAllWindows() {
        if (mActiveShell == null) {
            return;
        }
        mActiveShell.close();
        removeView(mActiveShell);
        mActiveShell = null;
        if (mContentViewProxy != null) {
            mContentViewProxy.coreSetContentView(null);
        }
    }

    @Override
    public void onUpdateUrl(String url) {
        if (mNewPageSensor != null) {
            mNewPageSensor.onMainFrameUrlChange(url);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (mNewPageSensor != null) {
            mNewPageSensor.onPageLoadFinished(url);
        }
    }

    @Override
    public void onUpdateTitle(String title) {
        if (mNewPageSensor != null) {
            mNewPageSensor.onPageTitleChange(title);
        }
    }
}

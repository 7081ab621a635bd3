package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.chromium.caster_receiver_apk.ContentShellActivity;

/**
 * Hands page events to the activity: those of the engine (through the shell manager) and those
 * the page reports about its cast iframe (the JavaScript object "jNewPageSensorR"). The first
 * loaded page closes the startup cover.
 */
public class NewPageSensorReceiver {
    private static final String TAG = "NewPageSensorReceiver";

    private final ContentShellActivity mActivity;
    private ShellLoadingCoverClient mShellLoadingCoverClient;
    private boolean mFirstPageLoaded = false;

    public NewPageSensorReceiver(Context context) {
        mActivity = (ContentShellActivity) context;
    }

    public void SetShellLoadingCoverClient(ShellLoadingCoverClient client) {
        mShellLoadingCoverClient = client;
    }

    // The engine's events, on the UI thread.
    public void onMainFrameUrlChange(String url) {
        mActivity.OnIframeUrlChange("main_frame", url);
    }

    public void onPageLoadFinished(String url) {
        Log.i(TAG, "onPageLoadFinished(): " + url);
        if (!mFirstPageLoaded) {
            mFirstPageLoaded = true;
            mShellLoadingCoverClient.onCloseStartupScreen();
        }
        updateBackForward();
    }

    public void onPageTitleChange(String title) {
        mActivity.updateWebPageTitle(title);
    }

    // The page's events; notify_text names the iframe ("ifr_page_cast" for iframe_page_cast_).
    @JavascriptInterface
    public void OnIframeUrlChange(final String notify_text, final String target_url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.OnIframeUrlChange(notify_text, target_url);
                updateBackForward();
            }
        });
    }

    @JavascriptInterface
    public void OnIframeTitleChange(final String title) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.updateWebPageTitle(title);
            }
        });
    }

    private void updateBackForward() {
        mActivity.updateBackForwardImageResource(NavigationDelegate.navCanGoBack(),
                NavigationDelegate.navCanGoForward());
    }
}

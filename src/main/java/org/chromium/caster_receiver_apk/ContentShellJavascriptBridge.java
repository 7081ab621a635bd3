/*
 * Exposes the activity to page script. Each method forwards to the same-named method of
 * ContentShellActivity, with two exceptions: onSystemJsReady sets a flag on the storage object,
 * and getSingletonGlobalHandlers reads the activity's static handlers. Getters and several void
 * calls run directly on the thread the page's call arrives on. The rest are wrapped in
 * runOnUiThread, so the page's call returns before the activity has acted.
 * SetJavaScriptStateStorage has to be called before the page reports it is ready.
 */
package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import org.chromium.content.browser.RemoteGuestureReceiver;
import org.chromium.content_shell.JsDialog;
import org.chromium.content_shell.ShellManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's way into the app: the JavaScript object "jContentShellJBridge". Each method hands the
 * call to the activity; calls that touch views run on the UI thread.
 */
public class ContentShellJavascriptBridge {
    /**
     * Log tag used by the bridge's own messages: the ready notice and the downloadGame JSON error.
     */
    private static final String TAG = "ContentShellJavascriptBridge";

    /**
     * Target of every forwarded call except getSingletonGlobalHandlers and onSystemJsReady.
     */
    private ContentShellActivity mActivity;
    /**
     * Stays null until SetJavaScriptStateStorage runs. onSystemJsReady dereferences it with no
     * check.
     */
    private ActivityLifeCycleListener mStorage;

    /**
     * The context is not kept; only the activity is stored.
     */
    public ContentShellJavascriptBridge(Context context, ContentShellActivity activity) {
        mActivity = activity;
    }

    /**
     * Replaces any earlier storage object. Later ready calls go to the new one.
     */
    public void SetJavaScriptStateStorage(ActivityLifeCycleListener storage) {
        mStorage = storage;
    }

    // my_app.js calls this once the shell page has loaded.
    @JavascriptInterface
    public void onSystemJsReady() {
        Log.i(TAG, "onSystemJsReady()");
        // Writes on the page's calling thread, not the UI thread. A repeated ready call just sets
        // the flag again.
        mStorage.mSystemJsReady = true;
    }

    /**
     * Static lookup, so the result does not depend on mActivity.
     */
    @JavascriptInterface
    public ContentShellActivity.GlobalHandlers getSingletonGlobalHandlers() { return ContentShellActivity.getSingletonGlobalHandlers(); }

    @JavascriptInterface
    public void activePopupActivtiyFlag() { mActivity.activePopupActivtiyFlag(); }

    @JavascriptInterface
    public void keepAliveWhenPaused() { mActivity.keepAliveWhenPaused(); }

    @JavascriptInterface
    public void startingMoretv(String controller_url) { mActivity.startingMoretv(controller_url); }

    @JavascriptInterface
    public String getProductionMode() { return mActivity.getProductionMode(); }

    @JavascriptInterface
    public String getHomePageUrl() { return mActivity.getHomePageUrl(); }

    @JavascriptInterface
    public StartupScreenControl getStartupScreenControl() { return mActivity.getStartupScreenControl(); }

    @JavascriptInterface
    public void addJsCatchedKeyCode(int key_code) { mActivity.addJsCatchedKeyCode(key_code); }

    // The page gives back a caught key (code and action, as oncatchedkeyevent got them).
    @JavascriptInterface
    public void onJsPassthroughCatchedKeyCode(final int key_code, final int action) {
        // Parameters are final so the Runnable can capture them.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // KeyEvent's constructor takes the action first, so the arguments swap order here.
                // For example, a page call (4, 1) builds an ACTION_UP event for KEYCODE_BACK.
                mActivity.onJsPassthroughCatchedKeyCode(new KeyEvent(action, key_code));
            }
        });
    }

    @JavascriptInterface
    public void launchTVApp(final String app) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.launchTVApp(app);
            }
        });
    }

    @JavascriptInterface
    public String getDeviceNameFromConfig() { return mActivity.getDeviceNameFromConfig(); }

    /**
     * Both ids are captured at call time and applied later on the UI thread, in the order the page
     * made its calls.
     */
    @JavascriptInterface
    public void setDisplayDeviceId(final String tv_id, final String phone_id) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.setDisplayDeviceId(tv_id, phone_id);
            }
        });
    }

    @JavascriptInterface
    public RemoteGuestureReceiver getRemoteGuestureReceiver() { return mActivity.getRemoteGuestureReceiver(); }

    @JavascriptInterface
    public void setThirdPartyAppID(String app_id) { mActivity.setThirdPartyAppID(app_id); }

    /**
     * Runs on the calling thread, so the answer reflects the activity's state at that moment.
     */
    @JavascriptInterface
    public boolean isPhoneConnected() { return mActivity.isPhoneConnected(); }

    @JavascriptInterface
    public void setPayActivityFlag() { mActivity.setPayActivityFlag(); }

    @JavascriptInterface
    public void setPaymentCnyAmount(String cny_amount) { mActivity.setPaymentCnyAmount(cny_amount); }

    @JavascriptInterface
    public ShellManager getShellManager() { return mActivity.getShellManager(); }

    @JavascriptInterface
    public JsDialog getJsDialog() { return mActivity.getJsDialog(); }

    @JavascriptInterface
    public boolean isLastClickFromPhone() { return mActivity.isLastClickFromPhone(); }

    @JavascriptInterface
    public void moveFocusToTitleBar() { mActivity.moveFocusToTitleBar(); }

    @JavascriptInterface
    public void collectWebSite(final String url, final String title) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.collectWebSite(url, title);
            }
        });
    }

    @JavascriptInterface
    public float getCurrentScaleFactor() { return mActivity.getCurrentScaleFactor(); }

    @JavascriptInterface
    public boolean isTitleBarHide() { return mActivity.isTitleBarHide(); }

    /**
     * Unlike softwareUpdate, this is not posted; the activity runs it on the page's calling
     * thread.
     */
    @JavascriptInterface
    public void clearMemory() { mActivity.clearMemory(); }

    @JavascriptInterface
    public void softwareUpdate() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.softwareUpdate();
            }
        });
    }

    @JavascriptInterface
    public AutoUpdateTv.NewAppVersion getNewAppVersion() { return mActivity.getNewAppVersion(); }

    /**
     * Returns nothing to the page. Whatever the activity finds is not passed back through this
     * method.
     */
    @JavascriptInterface
    public void getNetworkTypeStatus() { mActivity.getNetworkTypeStatus(); }

    @JavascriptInterface
    public void reportJSUserLog(String web_url, String web_title, String content, float duration) { mActivity.reportJSUserLog(web_url, web_title, content, duration); }

    @JavascriptInterface
    public void showBackgroundDownloadDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showBackgroundDownloadDialog();
            }
        });
    }

    @JavascriptInterface
    public void downloadGame(String json) {
        try {
            // The string is parsed here, before posting. Malformed JSON is caught on the calling
            // thread and nothing reaches the activity.
            final JSONObject json_obj = new JSONObject(json);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.downloadGame(json_obj);
                }
            });
        } catch (JSONException e) {
            // The page gets no signal of the failure; only this log line records it.
            Log.e(TAG, "downloadGame(): JSON error");
        }
    }

    @JavascriptInterface
    public void playAdotVideo(String url) { mActivity.playAdotVideo(url); }

    @JavascriptInterface
    public boolean isPackageExisted(String target_package) { return mActivity.isPackageExisted(target_package); }

    @JavascriptInterface
    public void setDownloadNotify(boolean is_show) { mActivity.setDownloadNotify(is_show); }

    @JavascriptInterface
    public void onHideMoretvVideo(String reason) { mActivity.onHideMoretvVideo(reason); }

    @JavascriptInterface
    public void onPlayMoretvVideo() { mActivity.onPlayMoretvVideo(); }

    @JavascriptInterface
    public void onMoretvVideoPlaying() { mActivity.onMoretvVideoPlaying(); }

    @JavascriptInterface
    public void onBufferedMoretvVideo() { mActivity.onBufferedMoretvVideo(); }

    @JavascriptInterface
    public void reportMoretvVideoStatus(int duration, int current_time) { mActivity.reportMoretvVideoStatus(duration, current_time); }

    @JavascriptInterface
    public void getTopWindow() { mActivity.getTopWindow(); }

    @JavascriptInterface
    public boolean hasAddressBar() { return mActivity.hasAddressBar(); }

    @JavascriptInterface
    public String getMoretvApkDownloadUrl() { return mActivity.getMoretvApkDownloadUrl(); }

    /**
     * The callback string goes to the activity unchanged; the bridge never invokes it itself.
     */
    @JavascriptInterface
    public void parseVideo(String url, boolean need_crack, String callback) { mActivity.parseVideo(url, need_crack, callback); }

    /**
     * Unlike downloadGame, the argument is passed through as a raw string, with no parsing or
     * checking here.
     */
    @JavascriptInterface
    public void activateMoretvIframe(final String args) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.activateMoretvIframe(args);
            }
        });
    }

    @JavascriptInterface
    public void activateLivetvIframe() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.activateLivetvIframe();
            }
        });
    }

    @JavascriptInterface
    public void exitLivetvIframe() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.exitLivetvIframe();
            }
        });
    }

    /**
     * Not posted, so the tag is handled on the page's calling thread, without the delay a
     * UI-thread post would add.
     */
    @JavascriptInterface
    public void printDebugTimeStamp(String tag) { mActivity.printDebugTimeStamp(tag); }
}

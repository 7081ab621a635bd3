/*
 * Stands between the activity and whichever ContentView is current. With no view, calls are
 * dropped or answered with null or false. The client and the JavaScript objects are remembered, so
 * coreSetContentView can put them back on each new view; anything registered straight on a
 * ContentView, bypassing the proxy, is not carried to the next one.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The activity's handle on the page. The shell manager replaces its ContentView with each new
 * shell; the JavaScript objects and the ContentViewClient given here are carried over to every
 * new ContentView.
 */
public class ContentViewProxy {
    private static final String TAG = "ContentViewProxy";

    private ContentView mContentView;
    private ContentViewClient mContentViewClient;
    /**
     * Keyed by JavaScript name: adding a name again replaces its object but keeps its first
     * position, so objects are put back in the order their names were first added.
     */
    private final Map<String, Object> mJavascriptObjects = new LinkedHashMap<String, Object>();

    public ContentViewProxy(Context context) {
    }

    /** Called by the shell manager with each new shell's ContentView, and null when it closes. */
    public void coreSetContentView(ContentView content_view) {
        mContentView = content_view;
        if (content_view == null) {
            return;
        }
        // The client is passed on even while it is still null, that is, before
        // setContentViewClient has been called.
        content_view.setContentViewClient(mContentViewClient);
        // Every stored object is added to the new view; for example, after
        // addJavascriptInterface(a, "jX") and a shell change, the new view also has a as jX.
        for (Map.Entry<String, Object> entry : mJavascriptObjects.entrySet()) {
            content_view.addJavascriptInterface(entry.getValue(), entry.getKey());
        }
    }

    // Nothing here uses these three yet.
    public void coreSetVideoLayoutLayer(FrameLayout layer) {
    }

    public void coreSetShellViewPositionView(View view) {
    }

    public void coreSetRemoteControllerSocket(RemoteGuestureReceiver receiver) {
    }

    public void setContentViewClient(ContentViewClient client) {
        mContentViewClient = client;
        if (mContentView != null) {
            mContentView.setContentViewClient(client);
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        // Stored first so that later views get it, then added to the current view if there is one.
        mJavascriptObjects.put(name, object);
        if (mContentView != null) {
            mContentView.addJavascriptInterface(object, name);
        }
    }

    public void evaluateJavaScript(String script) {
        if (mContentView == null) {
            // With no view, the script is only logged; it is not kept for the next view.
            Log.w(TAG, "evaluateJavaScript(): no page for " + script);
            return;
        }
        mContentView.evaluateJavaScript(script);
    }

    public ContentView getContentView() {
        return mContentView;
    }

    public boolean isContentViewValid() {
        return mContentView != null;
    }

    public String getUrl() {
        return mContentView != null ? mContentView.getUrl() : null;
    }

    public boolean canGoBack() {
        return mContentView != null && mContentView.canGoBack();
    }

    public boolean canGoForward() {
        return mContentView != null && mContentView.canGoForward();
    }

    public void goBack() {
        if (mContentView != null) {
            mContentView.goBack();
        }
    }

    public void goForward() {
        if (mContentView != null) {
            mContentView.goForward();
        }
    }
}

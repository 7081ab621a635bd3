/*
 * Lets page scripts go back, forward, home or to a URL; each call moves onto the activity's UI
 * thread and then goes through NavigationDelegate's static routing to the registered navigationOp.
 */
package org.chromium.content.browser;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

/** The page's navigation buttons: the JavaScript object "jBrowserInterface". */
public class BrowserInterface {
    private final Activity mActivity;

    public BrowserInterface(Context context, ContentViewProxy content_view_proxy) {
        // The context must be an Activity because runOnUiThread is needed; any other Context fails
        // here with a ClassCastException.
        mActivity = (Activity) context;
    }

    @JavascriptInterface
    public void goBack() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NavigationDelegate.navGoBack();
            }
        });
    }

    @JavascriptInterface
    public void goForward() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NavigationDelegate.navGoForward();
            }
        });
    }

    @JavascriptInterface
    public void goHome() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NavigationDelegate.navBackToHomePage();
            }
        });
    }

    @JavascriptInterface
    public void loadUrl(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The url is handed on unchecked; it is final so that the Runnable can capture it.
                NavigationDelegate.navToNewUrl(url);
            }
        });
    }
}

package org.chromium.content.browser;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

/** The page's navigation buttons: the JavaScript object "jBrowserInterface". */
public class BrowserInterface {
    private static final String TAG = "BrowserInterface";

    private final Activity mActivity;
    private final ContentViewProxy mContentViewProxy;

    public BrowserInterface(Context context, ContentViewProxy content_view_proxy) {
        mActivity = (Activity) context;
        mContentViewProxy = content_view_proxy;
    }

    @JavascriptInterface
    public void goBack() { mActivity.runOnUiThread(() -> NavigationDelegate.navGoBack()); }

    @JavascriptInterface
    public void goForward() { mActivity.runOnUiThread(() -> NavigationDelegate.navGoForward()); }

    @JavascriptInterface
    public void goHome() { mActivity.runOnUiThread(() -> NavigationDelegate.navBackToHomePage()); }

    @JavascriptInterface
    public void loadUrl(String url) { mActivity.runOnUiThread(() -> NavigationDelegate.navToNewUrl(url)); }
}

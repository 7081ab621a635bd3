/*
 * Registers itself for cookie messages and turns each cookie into a script run in the current
 * page.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Takes the cookies a phone shares through the pin channel,
 * {"kind":"cookie","cookie":"name=value; path=/"}, and sets each in the cast page.
 */
public class RemoteCookieDReceiver implements CastLinkerSocketDReceiver.PhoneMessageReceiver {
    private static final String TAG = "RemoteCookieDReceiver";

    private ContentViewProxy mContentViewProxy;

    public RemoteCookieDReceiver(Context context, CastLinkerSocketDReceiver socket) {
        // setCookieReceiver calls onPhoneConnected at once, before this constructor returns.
        socket.setCookieReceiver(this);
    }

    public void SetContentViewProxy(ContentViewProxy proxy) {
        mContentViewProxy = proxy;
    }

    @Override
    public void onPhoneConnected(boolean connected) {
        Log.i(TAG, "onPhoneConnected(): " + connected);
    }

    @Override
    public void onPhoneMessage(JSONObject message) {
        String cookie = message.optString("cookie");
        // optString gives "" for a missing key, so a message with no "cookie" is dropped, as is
        // any message that arrives before a proxy is set.
        if (mContentViewProxy == null || cookie.isEmpty()) {
            Log.w(TAG, "onPhoneMessage(): cookie not set: " + cookie);
            return;
        }
        // Backslashes are doubled before quotes are escaped, so the escape added for a quote is
        // not doubled again; for example, a'b becomes a\'b inside the quoted literal.
        String escaped = cookie.replace("\\", "\\\\").replace("'", "\\'");
        mContentViewProxy.evaluateJavaScript(
                "iframe_page_cast_.contentWindow.document.cookie='" + escaped + "'");
    }
}

package org.chromium.net;

import android.content.Context;
import android.util.Log;

import org.chromium.content.browser.RemoteCookieDReceiver;

/**
 * The network side's end of the cookie channel: the receiver through which cookies shared by
 * a phone come in.
 */
public class CookiePort {
    private static final String TAG = "CookiePort";

    private RemoteCookieDReceiver mCookieChannel;

    public CookiePort(Context context) {
    }

    public void SetCookieChannel(RemoteCookieDReceiver channel) {
        Log.i(TAG, "SetCookieChannel()");
        mCookieChannel = channel;
    }
}

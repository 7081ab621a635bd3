package org.chromium.net;

import android.content.Context;

import org.chromium.content.browser.RemoteCookieDReceiver;

/** The network side's end of the cookie channel; nothing of it is used yet. */
public class CookiePort {
    public CookiePort(Context context) {
    }

    public void SetCookieChannel(RemoteCookieDReceiver channel) {
    }
}

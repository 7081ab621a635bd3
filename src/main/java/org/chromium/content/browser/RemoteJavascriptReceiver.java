package org.chromium.content.browser;

import android.content.Context;

/** The JavaScript object "jRemoteJavascriptReceiver"; nothing of it is used yet. */
public class RemoteJavascriptReceiver {
    public RemoteJavascriptReceiver(Context context, ContentViewProxy content_view_proxy) {
    }
}

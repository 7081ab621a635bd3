package org.chromium.content.browser;

import android.content.Context;

/** The JavaScript object "jTVMessageSender"; nothing of it is used yet. */
public class RemoteJsonReceiver {
    public RemoteJsonReceiver(Context context, ContentViewProxy content_view_proxy) {
    }
}

package org.chromium.content.browser;

import android.content.Context;

/** Kept alive by the activity; nothing of it is used yet. */
public class RemoteLocalResourceReceiver {
    public RemoteLocalResourceReceiver(Context context, ContentViewProxy content_view_proxy) {
    }
}

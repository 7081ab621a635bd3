package org.chromium.content.browser;

import android.content.Context;

/** The JavaScript object "jRemoteJavascriptReceiver"; nothing of it is used yet. */
public class RemoteJavascriptReceiver {
    private static final String TAG = "RemoteJavascriptReceiver";

    private final Context mContext;
    private final ContentViewProxy mContentViewProxy;

    public RemoteJavascriptReceiver(Context context, ContentViewProxy content_view_proxy) {
        mContext = context;
        mContentViewProxy = content_view_proxy;
    }
}

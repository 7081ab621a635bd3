package org.chromium.content.browser;

import android.content.Context;

/** Kept alive by the activity; nothing of it is used yet. */
public class RemoteLocalResourceReceiver {
    private static final String TAG = "RemoteLocalResourceReceiver";

    private final Context mContext;
    private final ContentViewProxy mContentViewProxy;

    public RemoteLocalResourceReceiver(Context context, ContentViewProxy content_view_proxy) {
        mContext = context;
        mContentViewProxy = content_view_proxy;
    }
}

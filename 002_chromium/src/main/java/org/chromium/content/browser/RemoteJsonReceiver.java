package org.chromium.content.browser;

import android.content.Context;

/** The JavaScript object "jTVMessageSender"; nothing of it is used yet. */
public class RemoteJsonReceiver {
    private static final String TAG = "RemoteJsonReceiver";

    private final Context mContext;
    private final ContentViewProxy mContentViewProxy;

    public RemoteJsonReceiver(Context context, ContentViewProxy content_view_proxy) {
        mContext = context;
        mContentViewProxy = content_view_proxy;
    }
}

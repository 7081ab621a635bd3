package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * Which side made the last click: the TV (its remote) or the phone (through the page). The
 * JavaScript object "jStatusSyncReceiver".
 */
public class StatusSyncReceiver {
    private static final String TAG = "StatusSyncReceiver";

    private final Context mContext;
    private ContentViewProxy mContentViewProxy;
    private volatile boolean mLastClickOnTvSide = true;

    public StatusSyncReceiver(Context context) {
        mContext = context;
    }

    public void setContentViewProxy(ContentViewProxy content_view_proxy) {
        mContentViewProxy = content_view_proxy;
    }

    /** True when the TV side made the last click. */
    public boolean IsLastClickSide() {
        return mLastClickOnTvSide;
    }

    /** The TV side clicked. */
    public void AcquireLastClick() {
        Log.i(TAG, "AcquireLastClick()");
        mLastClickOnTvSide = true;
    }

    /** The phone side clicked. */
    @JavascriptInterface
    public void ReleaseLastClick() {
        Log.i(TAG, "ReleaseLastClick()");
        mLastClickOnTvSide = false;
    }
}

package org.chromium.caster_receiver_apk;

import android.content.Context;

import org.chromium.content.browser.ContentViewProxy;

/**
 * The pin through which the phone asks the TV for a screenshot of the shown page.
 */
public class ScreenshotReceiverPin {
    private Context mContext;
    private ContentViewProxy mContentViewProxy;

    public ScreenshotReceiverPin(Context context) {
        mContext = context;
    }

    public void SetContentViewProxy(ContentViewProxy content_view_proxy) {
        mContentViewProxy = content_view_proxy;
    }
}

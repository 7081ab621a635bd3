package org.chromium.caster_receiver_apk;

import android.content.Context;

import org.chromium.content.browser.ContentViewProxy;

/**
 * The pin through which the phone would ask the TV for a screenshot of the shown page. No phone
 * message reaches it.
 */
public class ScreenshotReceiverPin {
    public ScreenshotReceiverPin(Context context) {
    }

    public void SetContentViewProxy(ContentViewProxy content_view_proxy) {
    }
}

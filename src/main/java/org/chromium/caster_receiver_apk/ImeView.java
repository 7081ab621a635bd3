package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The input-method hint over the page. Nothing in the app shows it.
 */
public class ImeView {
    public ImeView(Context context, ContentShellActivity activity, FrameLayout container) {
    }
}

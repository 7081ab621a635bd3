package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.view.View;

import org.chromium.caster_receiver_resource.R;

/**
 * A frame in the middle of the screen that shows, while the page is zoomed by the remote, the
 * part of the screen the zoom brings to full size. RemoteGuestureReceiver sizes and shows it.
 */
public class ClipRectView extends View {
    private static final String TAG = "ClipRectView";

    public ClipRectView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.clip_rect);
    }
}

package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.view.View;

import org.chromium.caster_receiver_resource.R;

/**
 * Marks, while the page is zoomed by the remote, the part of the screen the zoom brings to full
 * size. RemoteGuestureReceiver sizes and shows it.
 */
public class ClipRectView extends View {
    public ClipRectView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.clip_rect);
    }
}

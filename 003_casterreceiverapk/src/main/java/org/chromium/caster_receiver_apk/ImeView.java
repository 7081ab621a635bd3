package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.chromium.caster_receiver_resource.R;

/**
 * The input-method hint at the bottom of the given container; it starts hidden.
 */
public class ImeView extends TextView {
    private static final String TAG = "ImeView";

    public ImeView(Context context, ContentShellActivity activity, FrameLayout container) {
        super(context);
        setText(R.string.ime_hint);
        setTextColor(0xFFFFFFFF);
        setBackgroundResource(R.color.hint_bg);
        setVisibility(View.GONE);
        container.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }
}

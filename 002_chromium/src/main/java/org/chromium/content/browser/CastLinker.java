package org.chromium.content.browser;

import android.content.Context;

/** The JavaScript object "jCastLinker"; nothing of it is used yet. */
public class CastLinker {
    private static final String TAG = "CastLinker";

    private final Context mContext;

    public CastLinker(Context context) {
        mContext = context;
    }
}

package org.chromium.content.browser;

import android.content.Context;

/** The JavaScript object "jCastLinker"; nothing of it is used yet. */
public class CastLinker {
    public CastLinker(Context context) {
    }
}

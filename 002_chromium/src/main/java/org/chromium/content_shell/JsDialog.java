package org.chromium.content_shell;

import android.content.Context;

import org.chromium.content.browser.ContentViewProxy;

/** The activity's system dialog for the page; nothing of it is used yet. */
public class JsDialog {
    private static final String TAG = "JsDialog";

    private final Context mContext;
    private ContentViewProxy mContentViewProxy;

    private JsDialog(Context context) {
        mContext = context;
    }

    public static JsDialog creatSystemDialog(Context context) {
        return new JsDialog(context);
    }

    public void setContentViewProxy(ContentViewProxy content_view_proxy) {
        mContentViewProxy = content_view_proxy;
    }
}

package org.chromium.content_shell;

import android.content.Context;

import org.chromium.content.browser.ContentViewProxy;

/** The activity's system dialog for the page; nothing of it is used yet. */
public class JsDialog {
    public static JsDialog creatSystemDialog(Context context) {
        return new JsDialog();
    }

    public void setContentViewProxy(ContentViewProxy content_view_proxy) {
    }
}

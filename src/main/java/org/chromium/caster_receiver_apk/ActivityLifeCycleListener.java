package org.chromium.caster_receiver_apk;

import android.app.Activity;
import android.os.Bundle;

import org.chromium.content.browser.ContentViewProxy;

/**
 * Follows the activity's life cycle for the page. It is also the page's state storage: whether
 * the page's system script is ready, which jContentShellJBridge.onSystemJsReady() sets.
 */
public class ActivityLifeCycleListener {
    private Activity mActivity;
    boolean mSystemJsReady = false;

    public ActivityLifeCycleListener(Activity activity) {
        mActivity = activity;
    }

    public void OnCreate(Bundle saved_instance_state) {
    }

    public ActivityLifeCycleListener GetJavaScriptStateStorage() {
        return this;
    }

    public void SetContentViewProxy(ContentViewProxy content_view_proxy) {
    }

    public void OnSaveInstanceState(Bundle out_state) {
        ((ContentShellActivity) mActivity).onSaveInstanceStateDone();
    }

    public void OnRestart() {
    }

    public boolean IsSystemJsReady() {
        return mSystemJsReady;
    }
}

package org.chromium.caster_receiver_apk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.chromium.content.browser.ContentViewProxy;

/**
 * Follows the activity's life cycle for the page: keeps the state the page stores through
 * jContentShellJBridge across a saved instance state, knows whether the page's system script is
 * ready, and tells the page when the activity restarts.
 */
public class ActivityLifeCycleListener {
    private static final String TAG = "ActivityLifeCycleListener";
    private static final String KEY_JS_STATE = "jsState";

    /** What the page stores; shared with ContentShellJavascriptBridge. */
    public static class JavaScriptStateStorage {
        public String mState = "";
        public boolean mSystemJsReady = false;
    }

    private Activity mActivity;
    private ContentViewProxy mContentViewProxy;
    private JavaScriptStateStorage mStorage = new JavaScriptStateStorage();

    public ActivityLifeCycleListener(Activity activity) {
        mActivity = activity;
    }

    public void OnCreate(Bundle saved_instance_state) {
        if (saved_instance_state != null && saved_instance_state.containsKey(KEY_JS_STATE)) {
            mStorage.mState = saved_instance_state.getString(KEY_JS_STATE);
            Log.i(TAG, "OnCreate(): page state restored");
        }
    }

    public JavaScriptStateStorage GetJavaScriptStateStorage() {
        return mStorage;
    }

    public void SetContentViewProxy(ContentViewProxy content_view_proxy) {
        mContentViewProxy = content_view_proxy;
    }

    public void OnSaveInstanceState(Bundle out_state) {
        out_state.putString(KEY_JS_STATE, mStorage.mState);
        ((ContentShellActivity) mActivity).onSaveInstanceStateDone();
    }

    public void OnRestart() {
        Log.i(TAG, "OnRestart()");
        if (mContentViewProxy != null && mStorage.mSystemJsReady) {
            mContentViewProxy.evaluateJavaScript("onActivityRestart()");
        }
    }

    public boolean IsSystemJsReady() {
        return mStorage.mSystemJsReady;
    }
}

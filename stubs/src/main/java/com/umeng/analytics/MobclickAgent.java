// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). The served
// com.umeng.umsdk:analytics 8.0.0 needs com.umeng.umsdk:common 2.0.0, whose classes are built for
// dex (Java 7 bytecode without stackmap frames): the JVM that runs the app under Robolectric
// rejects them with VerifyError. This plain class takes the calls the app makes and only logs them.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context ctx, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent(): " + eventId + " " + map);
    }

    public static void onResume(Context ctx) {
        Log.i(TAG, "onResume()");
    }

    public static void onPause(Context ctx) {
        Log.i(TAG, "onPause()");
    }
}

// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent). The served Flurry
// packages are AARs whose FlurryAgent lacks onStartSession(Context, String), so this plain class
// takes the calls the app makes and only logs them.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context ctx, String apiKey) {
        Log.i(TAG, "onStartSession(): key=" + apiKey);
    }

    public static void setReportLocation(boolean report) {
        Log.i(TAG, "setReportLocation(): " + report);
    }

    public static void onEndSession(Context ctx) {
        Log.i(TAG, "onEndSession()");
    }
}

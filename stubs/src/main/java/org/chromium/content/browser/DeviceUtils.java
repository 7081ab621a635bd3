// Stand-in for the Chromium content engine's DeviceUtils (picks the engine's user agent for the
// device); the stand-in engine has no user agent, so it only logs.
package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    public static void addDeviceSpecificUserAgentSwitch(Context context) {
        Log.i(TAG, "addDeviceSpecificUserAgentSwitch()");
    }
}

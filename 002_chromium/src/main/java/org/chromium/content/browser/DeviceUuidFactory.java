package org.chromium.content.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import java.util.UUID;

/** This device's id, made once and kept: the JavaScript object "jDeviceUuid". */
public class DeviceUuidFactory {
    private static final String TAG = "DeviceUuidFactory";
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final String mUuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
        }
        mUuid = id;
    }

    @JavascriptInterface
    public String getDeviceUuid() {
        return mUuid;
    }
}

/*
 * Reads a random UUID from private preferences, creating and storing one on first use, so every
 * instance on the same install returns the same id.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** This device's id, made once and kept: the JavaScript object "jDeviceUuid". */
public class DeviceUuidFactory {
    private static final String PREFS = "device_id";

    private final String mUuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // PREFS names both the preferences file and the key inside it.
        String id = prefs.getString(PREFS, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS, id).commit();
        }
        mUuid = id;
    }

    public String getDeviceUuid() {
        return mUuid;
    }
}

/*
 * Reads this package's own PackageInfo from the PackageManager, using flags 0 so that no extra
 * package details are gathered.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/** The installed version of this app. */
public class CurrentVersion {
    private static final String TAG = "CurrentVersion";

    /** The version name, or "" if it can't be read. */
    public static String getVerName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVerName(): " + e.getMessage());
            return "";
        }
    }

    /**
     * Unlike getVerName, a failed lookup is not caught here; NameNotFoundException goes to the
     * caller.
     */
    public static int getVerCode(Context ctx) throws PackageManager.NameNotFoundException {
        return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
    }
}

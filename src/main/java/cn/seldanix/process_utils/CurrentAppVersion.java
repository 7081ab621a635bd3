package cn.seldanix.process_utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The app's version name: the real one from the package, and the one shown to the user, which
 * keeps only the first three parts ("2.1.3.1024" is shown as "2.1.3").
 */
public class CurrentAppVersion {
    private static final String TAG = "CurrentAppVersion";

    public static String getRealVerName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getRealVerName(): " + e.getMessage());
            return "";
        }
    }

    public static String getDisplayVerName(Context ctx) {
        return convertToDisplayVerName(getRealVerName(ctx));
    }

    public static String convertToDisplayVerName(String verName) {
        String[] parts = verName.split("\\.");
        if (parts.length <= 3) {
            return verName;
        }
        return parts[0] + "." + parts[1] + "." + parts[2];
    }
}

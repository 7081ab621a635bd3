/*
 * Installs an APK at a given path. installSilent runs pm through ShellUtils and picks its route by
 * whether the app is a system app and by root's exit code. installNormal hands the file to the
 * system installer screen.
 */
package cn.seldanix.process_utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class PackageUtils {
    private static final String TAG = "PackageUtils";

    public static boolean isSystemApplication(Context ctx) {
        // Set for apps in the system image; installSilent takes it to mean pm can run without su.
        return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Installs without asking the user: with pm as a system app, else with pm as root, else
     * through adb.
     */
    public static void installSilent(Context ctx, String apkPath) {
        String cmd = "pm install -r " + apkPath;
        ShellUtils.CommandResult r;
        if (isSystemApplication(ctx)) {
            r = ShellUtils.execCommand(cmd, false);
        } else {
            r = ShellUtils.execCommand(cmd, true);
            // A non-zero exit, including -1 when su could not start, falls back to adb install;
            // the system-app route has no fallback.
            if (r.result != 0) {
                r = ShellUtils.execCommand("adb install -r " + apkPath, false);
            }
        }
        // The outcome is only logged; callers get no indication of success.
        Log.i(TAG, "installSilent(): " + apkPath + " output=" + r.output);
    }

    /** Opens the system installer for the apk. */
    public static void installNormal(Context ctx, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // NEW_TASK is needed because ctx need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}

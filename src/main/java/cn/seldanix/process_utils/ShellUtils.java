package cn.seldanix.process_utils;

import android.util.Log;

import java.io.OutputStream;

/**
 * Shell commands on the device: root checks and the adb daemon, used for silent installs.
 */
public class ShellUtils {
    private static final String TAG = "ShellUtils";

    /** Exit code (-1 when the command could not run) and standard output of a command. */
    static class CommandResult {
        int result = -1;
        String output = "";
    }

    /** True while the adb daemon runs. */
    public static boolean isAdbEnabled() {
        return execCommand("getprop init.svc.adbd", false).output.trim().equals("running");
    }

    /** Starts the adb daemon as root; true if the command succeeded. */
    public static boolean startAdbService() {
        return execCommand("setprop ctl.start adbd", true).result == 0;
    }

    /** Runs the command as root; true if root ran it successfully. */
    public static boolean checkRootPermission(String cmd) {
        return execCommand(cmd, true).result == 0;
    }

    /** True if "adb devices" lists a device that is online. */
    public static boolean isAdbOnline() {
        for (String line : execCommand("adb devices", false).output.split("\n")) {
            if (line.trim().matches("\\S+\\s+device")) {
                return true;
            }
        }
        return false;
    }

    static CommandResult execCommand(String cmd, boolean asRoot) {
        CommandResult r = new CommandResult();
        try {
            Process process;
            if (asRoot) {
                process = Runtime.getRuntime().exec("su");
                OutputStream os = process.getOutputStream();
                os.write((cmd + "\nexit\n").getBytes());
                os.flush();
                os.close();
            } else {
                process = Runtime.getRuntime().exec(new String[] {"sh", "-c", cmd});
                process.getOutputStream().close();
            }
            r.output = new String(DiskIOUtils.readAll(process.getInputStream()));
            r.result = process.waitFor();
        } catch (Exception e) {
            Log.e(TAG, "execCommand(" + cmd + "): " + e.getMessage());
        }
        Log.i(TAG, "execCommand(" + cmd + ") root=" + asRoot + " result=" + r.result);
        return r;
    }
}

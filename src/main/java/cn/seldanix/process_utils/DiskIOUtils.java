/*
 * File helpers: an existence check, draining a stream into memory, and copying one file to another
 * with an 8 KB buffer. The updater, the config reader and the shell runner read their responses,
 * assets and command output through readAll.
 */
package cn.seldanix.process_utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskIOUtils {
    private static final String TAG = "DiskIOUtils";

    public static boolean isFileExist(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    /** Reads the stream to its end and closes it. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole stream is kept in memory, so this suits responses, assets and command output
        // of moderate size.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Copies a file. Returns false on any failure. */
    public static boolean copy(String fromPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            // FileOutputStream creates or truncates toPath; a missing parent folder makes it
            // throw, and copy then returns false.
            out = new FileOutputStream(toPath);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // True is returned before the finally block closes the streams; a failed close is only
            // logged and does not change the result.
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy(): " + fromPath + " -> " + toPath + ": " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e(TAG, "copy(): close failed");
            }
        }
    }
}

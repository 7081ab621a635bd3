/*
 * Checksum helpers: a character sum for strings, and an MD5 hex digest for files, which the
 * resource updater uses to verify downloads.
 */
package cn.seldanix.process_utils;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MathProxy {
    private static final String TAG = "MathProxy";

    /** The sum of the string's characters. */
    public static int getCheckSum(String content) {
        // Adds each char's UTF-16 value, e.g. "AB" gives 65 + 66 = 131; int overflow wraps on very
        // long strings.
        int sum = 0;
        for (int i = 0; i < content.length(); i++) {
            sum += content.charAt(i);
        }
        return sum;
    }

    /** The file's MD5 in lower-case hex, or null when the file can't be read. */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // Feeding the file through update in chunks keeps memory use at one 8 KB buffer
            // whatever the file size.
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digester.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digester.digest()) {
                // b & 0xff maps the signed byte to 0..255, so 0xab prints as "ab"; %02x pads 0x0a
                // to "0a", so the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getFileMd5(): " + path + ": " + e.getMessage());
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                Log.e(TAG, "getFileMd5(): close failed");
            }
        }
    }
}

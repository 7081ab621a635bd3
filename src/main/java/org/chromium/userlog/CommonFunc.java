package org.chromium.userlog;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the user log: reading the stored log, sending a log URL to the collect server,
 * and the device's addresses.
 */
public class CommonFunc {
    private static final String TAG = "CommonFunc";
    // The Sohu public-address service.
    private static final String IP_SERVICE_URL = "http://pv.sohu.example/cityjson?ie=utf-8";
    // Reported to the listener when a log could not be sent; the server answers "0" on success.
    private static final String SEND_FAILED = "-1";

    private static CommonFunc sInstance = null;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnCommonFuncListener mListener = null;
    private String mIpAddress = null;

    public interface OnCommonFuncListener {
        void OnSendLogResult(String result);
    }

    public static synchronized CommonFunc getInstance() {
        if (sInstance == null) {
            sInstance = new CommonFunc();
        }
        return sInstance;
    }

    public void setOnCommonFuncListener(OnCommonFuncListener listener) {
        mListener = listener;
    }

    /** Returns the whole file as UTF-8 text, or null when it is missing or unreadable. */
    public String readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(readAll(new FileInputStream(file)), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "readFile(): " + e.getMessage());
            return null;
        }
    }

    /**
     * Sends the log with an HTTP GET on a background thread. The listener gets the server's
     * answer, or "-1" on failure, on the main thread.
     */
    public void sendLog(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = httpGet(url);
                final String reported = result != null ? result.trim() : SEND_FAILED;
                Log.i(TAG, "sendLog(): result=" + reported);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.OnSendLogResult(reported);
                        }
                    }
                });
            }
        }).start();
    }

    /** The Wi-Fi MAC address, or null when it can't be read. */
    public String getMacAddress(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info != null ? info.getMacAddress() : null;
    }

    /** The hardware address of the first network interface that has one, or null. */
    public String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0 || nif.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "getMacAddress(): " + e.getMessage());
        }
        return null;
    }

    /**
     * Asks the Sohu IP service for the public address on a background thread and returns the
     * address known so far (null until the first answer).
     */
    public String getIpAddressBySohuService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = httpGet(IP_SERVICE_URL);
                if (answer != null) {
                    Matcher m = Pattern.compile("\"cip\"\\s*:\\s*\"([^\"]*)\"").matcher(answer);
                    if (m.find()) {
                        mIpAddress = m.group(1);
                        Log.i(TAG, "getIpAddressBySohuService(): " + mIpAddress);
                    }
                }
            }
        }).start();
        return mIpAddress;
    }

    /** The body of an HTTP GET as UTF-8 text, or null on failure. */
    public static String httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "httpGet(): HTTP " + conn.getResponseCode());
                return null;
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "httpGet(): " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

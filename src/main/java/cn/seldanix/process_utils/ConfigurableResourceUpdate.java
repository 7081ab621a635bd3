/*
 * Fetches a JSON descriptor, then a payload, on a new thread for each call. httpGet is used for
 * both requests. The payload is written to a temporary file next to the target and checked with
 * MathProxy.getFileMd5. Only after the check passes is it renamed over the target and its version
 * stored. Any failure is logged and leaves the stored version as it was, so the next call tries
 * again.
 */
package cn.seldanix.process_utils;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps a file up to date with the cloud. The info URL answers a JSON object with "version",
 * "download_url", "md5" and "file_name"; when its version differs from the one stored in the
 * preferences, the file is downloaded into the folder, checked against the md5 and the version
 * stored. Runs on a background thread.
 */
public class ConfigurableResourceUpdate {
    private static final String TAG = "ConfigurableResourceUpdate";
    /**
     * The version is stored under this one fixed key, so each resource kept in sync needs its own
     * SharedPreferences; two resources sharing one would overwrite each other's version.
     */
    private static final String PREF_VERSION = "version";

    public void updateResourceFromCloud(final String url, final String filePath,
            final SharedPreferences prefs) {
        // Each call starts its own thread and returns at once; the caller gets no result, only log
        // output.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The info body is decoded as UTF-8; a missing key makes getString throw,
                    // which ends the update in the catch below.
                    JSONObject info = new JSONObject(new String(httpGet(url), "UTF-8"));
                    String version = info.getString("version");
                    String name = info.getString("file_name");
                    File target = new File(filePath, name);
                    // Skips only when the version matches and the file also exists, so a deleted
                    // file is fetched again even at the same version.
                    if (version.equals(prefs.getString(PREF_VERSION, "")) && target.exists()) {
                        Log.i(TAG, "updateResourceFromCloud(): " + name + " is up to date");
                        return;
                    }
                    byte[] data = httpGet(info.getString("download_url"));
                    // Writing to name.tmp first leaves the existing target untouched until the
                    // download has passed the md5 check.
                    File tmp = new File(filePath, name + ".tmp");
                    // The folder may not exist yet on the first run; mkdirs does nothing when it
                    // already exists.
                    new File(filePath).mkdirs();
                    FileOutputStream out = new FileOutputStream(tmp);
                    out.write(data);
                    out.close();
                    // getFileMd5 returns null when the temp file can't be read, and
                    // equalsIgnoreCase(null) is false, so that case also counts as a mismatch;
                    // ignoring case accepts upper-case hex from the server.
                    if (!info.getString("md5").equalsIgnoreCase(MathProxy.getFileMd5(tmp.getPath()))) {
                        Log.e(TAG, "updateResourceFromCloud(): md5 mismatch for " + name);
                        tmp.delete();
                        return;
                    }
                    // The version is saved only after the rename succeeds, so a failed rename
                    // makes the next call download again.
                    if (!tmp.renameTo(target)) {
                        Log.e(TAG, "updateResourceFromCloud(): can't replace " + target);
                        return;
                    }
                    prefs.edit().putString(PREF_VERSION, version).apply();
                    Log.i(TAG, "updateResourceFromCloud(): " + name + " updated to " + version);
                } catch (Exception e) {
                    Log.e(TAG, "updateResourceFromCloud(): " + e);
                }
            }
        }).start();
    }

    /**
     * Returns the whole response body; any status other than 200, other 2xx codes included,
     * throws.
     */
    private static byte[] httpGet(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 30 s per read, so a stalled transfer fails with a timeout instead of
        // blocking the thread forever.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode() + " for " + url);
            }
            return DiskIOUtils.readAll(conn.getInputStream());
        } finally {
            // Runs after readAll has closed the stream, and also when the status check throws.
            conn.disconnect();
        }
    }
}

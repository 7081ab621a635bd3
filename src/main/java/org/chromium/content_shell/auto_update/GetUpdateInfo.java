package org.chromium.content_shell.auto_update;

import java.io.IOException;

import org.chromium.userlog.CommonFunc;

/** Reads the update server's version list and version notes. */
public class GetUpdateInfo {
    /** The version list's JSON text; throws when the server can't be reached or doesn't answer 200. */
    public static String getUpdataVerJSON(String url) throws IOException {
        return httpGet(url);
    }

    /** The notes of the new version; throws when they can't be had. */
    public static String getVersionDetail(String url) throws IOException {
        return httpGet(url);
    }

    private static String httpGet(String url) throws IOException {
        String body = CommonFunc.httpGet(url);
        if (body == null) {
            throw new IOException("no answer from " + url);
        }
        return body;
    }
}

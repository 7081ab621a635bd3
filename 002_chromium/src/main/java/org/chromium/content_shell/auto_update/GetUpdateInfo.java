package org.chromium.content_shell.auto_update;

import org.chromium.userlog.CommonFunc;

/** Reads the update server's version list and version notes. */
public class GetUpdateInfo {
    /** The version list's JSON text, or null when it can't be had. */
    public static String getUpdataVerJSON(String url) {
        return CommonFunc.httpGet(url);
    }

    /** The notes of the new version, or null when they can't be had. */
    public static String getVersionDetail(String url) {
        return CommonFunc.httpGet(url);
    }
}

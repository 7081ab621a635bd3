/*
 * Holds a parse result's playable URLs; callers add to the returned list directly.
 */
package com.quadarix.middleware.beans;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
    private List<UrlInfo> uInfos = new ArrayList<UrlInfo>();

    public List<UrlInfo> getuInfos() {
        return uInfos;
    }
}

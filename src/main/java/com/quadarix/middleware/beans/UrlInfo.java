/*
 * Holds one resolved media URL, set once at construction, with no setter.
 */
package com.quadarix.middleware.beans;

public class UrlInfo {
    private String mUrl;

    public UrlInfo(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}

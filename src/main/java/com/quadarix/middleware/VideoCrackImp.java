package com.quadarix.middleware;

import android.content.Context;
import android.util.Log;

import com.quadarix.middleware.agent.http.HttpInfo;
import com.quadarix.middleware.beans.MediaInfo;
import com.quadarix.middleware.beans.UrlInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a video URL into a playable media URL on a thread of its own: a media response gives
 * its final location (after redirects), a page gives the first media link in it. The result goes
 * to the callback as state 0 with a MediaInfo, or state 1 with an error code: an HTTP status that
 * is not 2xx, ERROR_NETWORK or ERROR_NO_MEDIA.
 */
public class VideoCrackImp {
    private static final String TAG = "VideoCrackImp";

    private static final int ERROR_NETWORK = 1;
    private static final int ERROR_NO_MEDIA = 2;

    private static final int CONNECT_TIMEOUT = 10000;
    private static final String MEDIA_EXTENSIONS = "m3u8|mp4|m4v|flv|f4v|webm|mkv|mov|mp3|m4a";
    private static final Pattern MEDIA_PATH = Pattern.compile(
            ".*\\.(?:" + MEDIA_EXTENSIONS + ")", Pattern.CASE_INSENSITIVE);
    // a link in a page: after a quote, '(', '=' or a space, up to the next delimiter
    private static final Pattern MEDIA_LINK = Pattern.compile(
            "[\"'(=\\s]([^\"'\\s<>()=]*?\\.(?:" + MEDIA_EXTENSIONS + ")(?:\\?[^\"'\\s<>()]*)?)(?=[\"'\\s<>()]|$)",
            Pattern.CASE_INSENSITIVE);

    private IParseCallback mCallback;

    // The cracker needs no context.
    public void init(Context ctx) {
    }

    public void setCallback(IParseCallback callback) {
        mCallback = callback;
    }

    public void parser(final String url, final long id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                crack(url, id);
            }
        }, "VideoCrack-" + id).start();
    }

    private void crack(String url, long id) {
        HttpInfo info = new HttpInfo();
        info.fromUrl_ = url;
        info.connectTimeOut_ = CONNECT_TIMEOUT;
        String media_url = null;
        int error = 0;
        try {
            request(info);
            if (info.resCode_ / 100 != 2) {
                error = info.resCode_;
            } else if (isMedia(info)) {
                media_url = info.finalLocation_;
            } else {
                media_url = findMediaLink(info);
                if (media_url == null) {
                    error = ERROR_NO_MEDIA;
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "parser " + id + ": request failed: " + e);
            error = ERROR_NETWORK;
        } finally {
            if (info.conn_ != null) {
                info.conn_.disconnect();
            }
        }

        if (media_url != null) {
            Log.i(TAG, "parser " + id + ": " + url + " -> " + media_url);
            MediaInfo media_info = new MediaInfo();
            media_info.getuInfos().add(new UrlInfo(media_url));
            mCallback.onParseEvent(0, media_info, 0);
        } else {
            Log.e(TAG, "parser " + id + ": " + url + " failed, error=" + error);
            mCallback.onParseEvent(1, null, error);
        }
    }

    private void request(HttpInfo info) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.fromUrl_).openConnection();
        info.conn_ = conn;
        conn.setConnectTimeout(info.connectTimeOut_);
        conn.setReadTimeout(info.connectTimeOut_);
        info.resCode_ = conn.getResponseCode();
        info.finalLocation_ = conn.getURL().toString();
        if (conn.getContentType() != null) {
            info.content_type_ = conn.getContentType();
        }
    }

    private boolean isMedia(HttpInfo info) throws IOException {
        String type = info.content_type_.toLowerCase();
        return type.startsWith("video/") || type.startsWith("audio/") || type.contains("mpegurl")
                || MEDIA_PATH.matcher(new URL(info.finalLocation_).getPath()).matches();
    }

    private String findMediaLink(HttpInfo info) throws IOException {
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        InputStream in = info.conn_.getInputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            page.write(buf, 0, n);
        }
        in.close();

        Matcher m = MEDIA_LINK.matcher(page.toString("UTF-8"));
        if (!m.find()) {
            return null;
        }
        // links in html attributes have their '&' written as "&amp;"
        return new URL(new URL(info.finalLocation_), m.group(1).replace("&amp;", "&")).toString();
    }
}

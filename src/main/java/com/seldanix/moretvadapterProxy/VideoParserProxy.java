/*
 * Adapts VideoParser for callers that implement VideoCrackerControl. The constructor creates the
 * parser, init() prepares it, and registerPlayerControlClient gives the parser the client together
 * with its reflected callback method. parseVideo only forwards the request, and the results come
 * back later through that callback.
 */
package com.seldanix.moretvadapterProxy;

import android.content.Context;
import android.util.Log;

import com.seldanix.moretvadapter.VideoParser;

/**
 * Wraps VideoParser: the client's dispatchMoreTvPlayerControlCommand receives the parse results as
 * JSON commands ({"cmd":"setUrl","url":...} or {"cmd":"parseError","errCode":...}).
 */
public class VideoParserProxy {
    private static final String TAG = "VideoParserProxy";

    public interface VideoCrackerControl {
        void dispatchMoreTvPlayerControlCommand(String cmd);
    }

    private VideoParser mVideoParser;

    public VideoParserProxy(Context ctx) {
        mVideoParser = new VideoParser(ctx);
    }

    public void init() {
        mVideoParser.init();
    }

    public void registerPlayerControlClient(VideoCrackerControl client) {
        try {
            // The method is looked up on the interface, so any implementer can be registered. If
            // the lookup fails, nothing is registered and only an error is logged.
            mVideoParser.registerPlayerControlClient(client, VideoCrackerControl.class.getMethod(
                    "dispatchMoreTvPlayerControlCommand", String.class));
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "registerPlayerControlClient(): " + e);
        }
    }

    public void parseVideo(String url, boolean needCrack) {
        mVideoParser.parseVideo(url, needCrack);
    }
}

package com.seldanix.moretvadapterProxy;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MoreTV page's player: commands from the MORETV JS object go to the client as JSON
 * ({"cmd":"play"}, ...); the client reports the video's progress back here, and the page reads it
 * as the player status.
 */
public class MediaPlayerImplSeldanixProxy {
    static final String STATE_IDLE = "idle";
    static final String STATE_BUFFERING = "buffering";
    static final String STATE_PLAYING = "playing";
    static final String STATE_PAUSED = "paused";
    static final String STATE_END = "end";
    static final String STATE_ERROR = "error";

    public interface MoreTvPlayerControl {
        void dispatchMoreTvPlayerControlCommand(String cmd);
    }

    private MoreTvPlayerControl mClient;
    private String mState = STATE_IDLE;
    private int mDuration;
    private int mCurrentTime;

    public MediaPlayerImplSeldanixProxy(Context ctx) {
    }

    public void registerPlayerControlClient(MoreTvPlayerControl client) {
        mClient = client;
    }

    // Sends a command to the client; a non-null state becomes the player state.
    synchronized void sendCommand(String cmd, String state) {
        if (state != null) {
            mState = state;
        }
        mClient.dispatchMoreTvPlayerControlCommand(cmd);
    }

    public synchronized void indicateBufferDone() {
        if (mState.equals(STATE_BUFFERING)) {
            mState = STATE_PLAYING;
        }
    }

    public synchronized void indicatePlayEnd() {
        mState = STATE_END;
    }

    public synchronized void indicatePlayError() {
        mState = STATE_ERROR;
    }

    public synchronized void indicatePlayStart() {
        mState = STATE_PLAYING;
    }

    public synchronized void updateVideoStatus(int duration, int currentTime) {
        mDuration = duration;
        mCurrentTime = currentTime;
    }

    // {"state":...,"duration":...,"currentTime":...}
    public synchronized String getStatus() {
        JSONObject json = new JSONObject();
        try {
            json.put("state", mState);
            json.put("duration", mDuration);
            json.put("currentTime", mCurrentTime);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}

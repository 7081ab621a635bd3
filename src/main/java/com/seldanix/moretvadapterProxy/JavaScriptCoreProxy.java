/*
 * Bridges a WebView page to the two proxies. registerJavascript exposes a MoretvJavascriptObject
 * under a chosen name. Each page call either builds a JSON command with command() and forwards it,
 * or returns a string taken from a proxy. init must run before the page calls anything, since the
 * bridge reads mUtils and mPlayer at call time. Some player commands also set the state the page
 * later reads through getPlayerStatus.
 */
package com.seldanix.moretvadapterProxy;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * The MORETV object that the MoreTV page calls: its player and utils methods reach the two proxies
 * as JSON commands {"cmd":...}.
 */
public class JavaScriptCoreProxy {
    private static final String TAG = "JavaScriptCoreProxy";

    private UtilsImplSeldanixProxy mUtils;
    private MediaPlayerImplSeldanixProxy mPlayer;

    /**
     * The context is unused; both proxy fields stay null until init.
     */
    public JavaScriptCoreProxy(Context ctx) {
    }

    public void init(Context ctx, UtilsImplSeldanixProxy utils, MediaPlayerImplSeldanixProxy player) {
        mUtils = utils;
        mPlayer = player;
    }

    // addJsMethod is target's addJavascriptInterface(Object, String).
    public void registerJavascript(Object target, Method addJsMethod, String name) {
        try {
            // Reflection lets target be any object with that method; each registration makes a new
            // bridge, but all bridges share this proxy's fields.
            addJsMethod.invoke(target, new MoretvJavascriptObject(), name);
        } catch (Exception e) {
            Log.e(TAG, "registerJavascript(): " + e);
        }
    }

    /**
     * Arguments after cmd are read as key, value pairs, and an odd trailing key is dropped; e.g.
     * ("seek", "time", 5) gives {"cmd":"seek","time":5}.
     */
    private static String command(String cmd, Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "command(): " + e);
        }
        return json.toString();
    }

    /**
     * An inner class, so every method reaches the enclosing proxy's mPlayer and mUtils;
     * JavascriptInterface methods run on a WebView background thread, not the UI thread.
     */
    public class MoretvJavascriptObject {
        // player
        @JavascriptInterface
        public void seek(int time) {
            // Marks the player as buffering until indicateBufferDone moves it to playing.
            mPlayer.sendCommand(command("seek", "time", time), MediaPlayerImplSeldanixProxy.STATE_BUFFERING);
        }

        @JavascriptInterface
        public void setScreenMode(int mode) {
            // Null keeps the current state; only seek, pause, resume and stop change it.
            mPlayer.sendCommand(command("setScreenMode", "mode", mode), null);
        }

        @JavascriptInterface
        public void play() {
            // The state stays as it was; it becomes playing when the client calls
            // indicatePlayStart.
            mPlayer.sendCommand(command("play"), null);
        }

        @JavascriptInterface
        public void pause() {
            mPlayer.sendCommand(command("pause"), MediaPlayerImplSeldanixProxy.STATE_PAUSED);
        }

        @JavascriptInterface
        public void resume() {
            mPlayer.sendCommand(command("resume"), MediaPlayerImplSeldanixProxy.STATE_PLAYING);
        }

        @JavascriptInterface
        public void stop() {
            mPlayer.sendCommand(command("stop"), MediaPlayerImplSeldanixProxy.STATE_IDLE);
        }

        @JavascriptInterface
        public void setWin(int x, int y, int w, int h) {
            mPlayer.sendCommand(command("setWin", "x", x, "y", y, "w", w, "h", h), null);
        }

        // {"state":...,"duration":...,"currentTime":...}
        @JavascriptInterface
        public String getPlayerStatus() {
            return mPlayer.getStatus();
        }

        // utils
        @JavascriptInterface
        public void runJs(String code) {
            // The page's code is sent as a JSON string value, so JSONObject escapes its quotes and
            // newlines.
            mUtils.sendCommand(command("runJs", "code", code));
        }

        @JavascriptInterface
        public void exitApp() {
            mUtils.sendCommand(command("exitApp"));
        }

        @JavascriptInterface
        public void hideProgress() {
            mUtils.sendCommand(command("hideProgress"));
        }

        @JavascriptInterface
        public void loadProgress(int x, int y, int type) {
            mUtils.sendCommand(command("loadProgress", "x", x, "y", y, "type", type));
        }

        @JavascriptInterface
        public String getDevicesString() {
            return mUtils.getDevicesString();
        }
    }
}

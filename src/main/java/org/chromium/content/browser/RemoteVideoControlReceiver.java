/*
 * Relays the page's video, audio and image casting callbacks to the activity. The page calls these
 * methods through the JavaScript bridge. Each method hands the matching ContentShellActivity call
 * to runOnUiThread, so the activity's handlers run on the UI thread in the order the page made the
 * calls. runOnUiThread runs the call at once when it is already on that thread.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.chromium.caster_receiver_apk.ContentShellActivity;

/** The page's video and image casting state: the JavaScript object "jRemoteVideoControlReceiver". */
public class RemoteVideoControlReceiver {
    private final ContentShellActivity mActivity;

    public RemoteVideoControlReceiver(Context context) {
        // The context must be a ContentShellActivity, or this cast throws ClassCastException.
        mActivity = (ContentShellActivity) context;
    }

    @JavascriptInterface
    public void onRemoteImageCasting() {
        // Posts instead of calling directly, because bridge calls arrive on a background thread,
        // not the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onRemoteImageCasting();
            }
        });
    }

    @JavascriptInterface
    public void onRemoteVideoCasting() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onRemoteVideoCasting();
            }
        });
    }

    @JavascriptInterface
    public void onRemoteImageHidden() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onRemoteImageHidden();
            }
        });
    }

    @JavascriptInterface
    public void onRemoteVideoHidden() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onRemoteVideoHidden();
            }
        });
    }

    @JavascriptInterface
    public void onHideRemoteVideo() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onHideRemoteVideo();
            }
        });
    }

    @JavascriptInterface
    public void onHideRemoteAudio() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onHideRemoteAudio();
            }
        });
    }

    @JavascriptInterface
    public void onStartBufferVideo() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onStartBufferVideo();
            }
        });
    }

    @JavascriptInterface
    public void onStartBufferAudio() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onStartBufferAudio();
            }
        });
    }
}

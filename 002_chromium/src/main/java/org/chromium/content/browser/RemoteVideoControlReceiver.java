package org.chromium.content.browser;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.chromium.caster_receiver_apk.ContentShellActivity;

/** The page's video and image casting state: the JavaScript object "jRemoteVideoControlReceiver". */
public class RemoteVideoControlReceiver {
    private static final String TAG = "RemoteVideoControlReceiver";

    private final ContentShellActivity mActivity;

    public RemoteVideoControlReceiver(Context context) {
        mActivity = (ContentShellActivity) context;
    }

    @JavascriptInterface
    public void onRemoteImageCasting() { mActivity.runOnUiThread(() -> mActivity.onRemoteImageCasting()); }

    @JavascriptInterface
    public void onRemoteVideoCasting() { mActivity.runOnUiThread(() -> mActivity.onRemoteVideoCasting()); }

    @JavascriptInterface
    public void onRemoteImageHidden() { mActivity.runOnUiThread(() -> mActivity.onRemoteImageHidden()); }

    @JavascriptInterface
    public void onRemoteVideoHidden() { mActivity.runOnUiThread(() -> mActivity.onRemoteVideoHidden()); }

    @JavascriptInterface
    public void onHideRemoteVideo() { mActivity.runOnUiThread(() -> mActivity.onHideRemoteVideo()); }

    @JavascriptInterface
    public void onHideRemoteAudio() { mActivity.runOnUiThread(() -> mActivity.onHideRemoteAudio()); }

    @JavascriptInterface
    public void onStartBufferVideo() { mActivity.runOnUiThread(() -> mActivity.onStartBufferVideo()); }

    @JavascriptInterface
    public void onStartBufferAudio() { mActivity.runOnUiThread(() -> mActivity.onStartBufferAudio()); }
}

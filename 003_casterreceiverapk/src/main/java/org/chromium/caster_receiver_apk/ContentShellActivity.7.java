package org.chromium.caster_receiver_apk;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import cn.seldanix.cocos2dxgame.Cocos2dxGameActivity;
import cn.seldanix.customDialog.CustomDialog;

import com.ci123.nbg.baobeimaotv.Baobeimaotv;
import com.seldanix.moretvadapterProxy.MediaPlayerImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.UtilsImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.VideoParserProxy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.ContentVideoViewAssistant;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.CurrentVersion;
import org.chromium.content.browser.NavigationDelegate;
import org.chromium.content.browser.RemoteGuestureReceiver;
import org.chromium.content.browser.ShellLoadingCoverClient;
import org.chromium.content.common.NetSpeed;
import org.chromium.content_shell.AssetsFileExtractor;
import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentShellActivity extends Activity implements ShellLoadingCoverClient,
        ContentVideoViewAssistant, CommonFunc.OnCommonFuncListener,
        NetSpeed.OnNetSpeedRefreshListener, RemoteGuestureReceiver.OnRemoteGestureListener,
        AssetsFileExtractor.extractorListener, RemoteGuestureReceiver.KeyboardDeleate,
        NavigationDelegate.navigationOp, MediaPlayerImplSeldanixProxy.MoreTvPlayerControl,
        UtilsImplSeldanixProxy.UtilsFeedbackChannel, VideoParserProxy.VideoCrackerControl {

    private ContentViewProxy mContentViewProxy;
    private MediaPlayerImplSeldanixProxy mMediaPlayerImplSeldanix;
    private boolean mIsCircleAnimationVisible;
    private boolean mIsVideoBuffering;
    private boolean mIsAudioBuffering;
    private String mServerURL;

    public void reportJSUserLog(String web_url, String web_title, String content, float duration) {
        if (mUserLog != null) {
            mUserLog.packUserLogMessage(UserLog.USER_ACTION_REPORT_JS_LOG, duration, web_url,
                    web_title, content, true);
        }
    }

    public void showBackgroundDownloadDialog() {
        // Only one download dialog exists at a time. A call while it is showing does nothing and
        // posts no extra 5-second timer.
        if (mDownloadDialog == null) {
            final DialogInterface.OnClickListener background_download_neg_listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    closeBackgroundDownloadDialog();
                }
            };

            mDownloadDialog = CustomDialog.CreateDialog(
                    this,
                    getResources().getString(R.string.download_start_install),
                    getResources().getString(
                            R.string.BACKGROUND_DOWNLOAD_LIVE_PLUGIN_MESSAGE),
                    null,
                    getResources().getString(R.string.BACKGROUND_DOWNLOAD_OK),
                    null,
                    background_download_neg_listener);
            mDownloadDialog.setCanceledOnTouchOutside(false);
            mDownloadDialog.show();
            // This listener is attached after show(), so dismissing the dialog any way, including
            // by the timer, goes through closeBackgroundDownloadDialog.
            mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    closeBackgroundDownloadDialog();
                }
            });
            // auto-close the dialog after 5 seconds
            mMainThreadHandler.postDelayed(new Runnable() {
                public void run() {
                    closeBackgroundDownloadDialog();
                }
            }, 5000);
        }
    }

    private void closeBackgroundDownloadDialog() {
        if (mDownloadDialog != null) {
            // The dismiss listener is cleared first so that dismiss() does not call back into this
            // method.
            mDownloadDialog.setOnDismissListener(null);
            mDownloadDialog.dismiss();
            mDownloadDialog = null;
        }
    }

    private Dialog mDownloadDialog;
    // ///////////////////////////////////////////////////////////////
    // game download support
    private GameDownload mGameDownload;
    // package download target
    private String mGamePackageName;
    // game display target
    private String mGameDisplayName;
    private String mControllerUrl;
    // game display passing parameter
    private JSONObject mGameParameter;
    private boolean mBBMDownloading;

    // user log feature
    private UserLog mUserLog;
    
    private String mPluginId;
    private String mPluginType;
    
    public void downloadGame(JSONObject json) {

        mGameParameter = json;
        // A new GameDownload is created for each call. Keys missing from json keep their values
        // from an earlier call. A JSONException stops reading the remaining keys.
        mGameDownload = new GameDownload(mActivity);
        try {
            if (json.has("packageName")) {
                mGamePackageName = json.getString("packageName");
            }
            if (json.has("gameName")) {

                mGameDisplayName = json.getString("gameName");
            }
            if (json.has("controllerUrl")) {
                mControllerUrl = json.getString("controllerUrl");
            }
            
            if(json.has("pid")) {
            	mPluginId = json.getString("pid");
            }
            
            if(json.has("ptype")) {
            	mPluginType = json.getString("ptype");
            }
            

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The prefix test picks the busy indicator: matching packages get the waiting animation,
        // and all others get the circle animation, a keyboard lock and mBBMDownloading. The same
        // test in the failure dialog, onGameDownloadDone and cancelDownloading undoes whichever
        // branch ran here.
        if (mGamePackageName.indexOf("com.ci123.") == 0) {
            showWaitingAnimation();
        } else {
            mBBMDownloading = true;
            lockKeyboard(true);
            showCenterCircleAnimaView();
        }
        notifyDownloadStatus("start","");
        downloadGameResource();
    }

    private void downloadGameResource() {
        mGameDownload.StartDownload(mGamePackageName, 11,
                new GameDownload.StautsListener() {
                    @Override
                    public void onFinished() {

                        onGameDownloadDone();
                    }

                    @Override
                    public void onProgressUpdate(int step, double percent) {
                        updateGameResourceProgress(step, percent);

                    }

                    @Override
                    public void onFailed(int failed_reason) {
                        sendDownloadErrorInfo(failed_reason);
                    }

                    @Override
                    public void onDownloadNeeded() {

                        gotoDownloadPage();

                    }

                }, false);
    }

    private Dialog mFailedDialog;

    private void sendDownloadErrorInfo(int failed_reason) {
        Log.i("ContentShellActivityR", "sendDownloadErrorInfo(): failed_reason=" + failed_reason);
        int failed_reason_res_id;

        // Codes 10 to 20 each map to a message. Code 14 returns before the page is told "fail" and
        // before any dialog is shown. Unknown codes are logged, then still shown using the
        // connection-lost text.
        switch (failed_reason) {
        case 10:
            failed_reason_res_id = R.string.LOADING_ERR_ZIP;
            break;
        case 11:
            failed_reason_res_id = R.string.LOADING_ERR_CONNECT_LOST;
            break;
        case 12:
            failed_reason_res_id = R.string.LOADING_ERR_FILE_IO;
            break;
        case 13:
            failed_reason_res_id = R.string.LOADING_ERR_NET_ISSUE;
            break;
        case 14:
            // no error dialog for this reason
            return;
        case 15:
            failed_reason_res_id = R.string.LOADING_ERR_NET_ISSUE;
            break;
        case 16:
            failed_reason_res_id = R.string.LOADING_ERR_ZIP;
            break;
        case 17:
            failed_reason_res_id = R.string.LOADING_ERR_ZIP;
            break;
        case 18:
            failed_reason_res_id = R.string.LOADING_ERR_FILE_IO;
            break;
        case 19:
            failed_reason_res_id = R.string.LOADING_ERR_NO_ENOUGH_SPACE;
            break;
        case 20:
            failed_reason_res_id = R.string.LOADING_ERR_USER_CANCEL;
            break;
        default:
            Log.e("ContentShellActivityR", "showDownloadErrorDialog(): unknown failed_reason=" + failed_reason);
            failed_reason_res_id = R.string.LOADING_ERR_CONNECT_LOST;
            break;
        }

        String failed_reason_string = getResources().getString(failed_reason_res_id);
        // The resource text may hold the placeholder "0000", which is replaced by the numeric
        // code. For example, reason 19 turns "0000" into "19".
        failed_reason_string = failed_reason_string.replace("0000",
                String.format("%d", failed_reason));
        notifyDownloadStatus("fail",failed_reason_string);

        final DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mGamePackageName.indexOf("com.ci123.") == 0) {
                    hideWaitingAnimation();

                } else {
                    mBBMDownloading = false;
                    lockKeyboard(false);
                    hideCircleAnimView();
                }
                dialog.dismiss();
            }
        };

        // Only one failure dialog is kept, so an earlier one is dismissed before the field is
        // overwritten.
        if (mFailedDialog != null)
            mFailedDialog.dismiss();
        mFailedDialog = CustomDialog.CreateDialog(this,
                getResources().getString(R.string.LOADING_ERR_FAILED),
                failed_reason_string, getResources().getString(R.string.LOADING_ERR_FAILED_EXIT),
                null, pos_listener, null);
        // The dialog is not cancelable, so its button is the only way to run pos_listener and
        // restore the animation and keyboard state.
        mFailedDialog.setCancelable(false);
        mFailedDialog.show();
        mGamePackageName = "";
    }

    private void onGameDownloadDone() {

        if (mGamePackageName.indexOf("com.ci123.") == 0) {
            hideWaitingAnimation();

        } else {
            mBBMDownloading = false;
            lockKeyboard(false);
            hideCircleAnimView();
        }

        mGamePackageName = "";
        notifyDownloadStatus("finish","");

        try {

            // Only gametype "3" and "4" start an activity; any other type ends after the "finish"
            // status. "seldanixVersion" is written into mGameParameter itself before it is serialized
            // into "game_param".
            if (mGameParameter.getString("gametype").equals("3")) {
                Intent intent = new Intent(mActivity, Baobeimaotv.class);

                mGameParameter.put("seldanixVersion", CurrentVersion.getVerName(this));
                
                intent.putExtra("game_param", mGameParameter.toString());

                getUserLogObject().packUserLogMessage(UserLog.USER_ACTION_LAUNCH_GAME, 0,
                        mGamePackageName, mGameDisplayName, mControllerUrl, true);

                indicateSwitchToGameActivity();
                startActivity(intent);
            } else if (mGameParameter.getString("gametype").equals("4")) {
                Intent intent = new Intent(mActivity, Cocos2dxGameActivity.class);

                mGameParameter.put("seldanixVersion", CurrentVersion.getVerName(this));
                
                intent.putExtra("game_param", mGameParameter.toString());

                getUserLogObject().packUserLogMessage(UserLog.USER_ACTION_LAUNCH_GAME, 0,
                        mGamePackageName, mGameDisplayName, mControllerUrl, true);

                indicateSwitchToGameActivity();
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // download takes the first 70% of the progress, unzip the remaining 30%
    private void updateGameResourceProgress(int step, double percent) {

        if (step == 11) {
            // Download progress is scaled into the 0 to 0.7 range and unzip progress into 0.7 to
            // 1.0. With percent as a fraction, 0.5 during step 11 reports "0.35" and 0.5 during
            // step 12 reports "0.85". Step 10 sends an empty value. Any other step sends nothing.
            notifyDownloadStatus("downloading",String.format("%1$.2f", percent*0.7));
        } else if (step == 10) {
            notifyDownloadStatus("checking","");
        } else if (step == 12) {
            notifyDownloadStatus("unziping",String.format("%1$.2f", 0.7+percent*0.3));
        }
    }

    private void cancelDownloading() {
        if (mGamePackageName.indexOf("com.ci123.") == 0) {
            hideWaitingAnimation();

        } else {
            mBBMDownloading = false;
            lockKeyboard(false);
            hideCircleAnimView();
        }
        mGamePackageName = "";
        mGameDownload.stopDownload();
    }

    private void notifyDownloadStatus(String status, String percentorfailreason) {
    	Log.i("ContentShellActivityR","status:"+status+" percent:"+percentorfailreason);
        
        // The status is always logged, but it is only forwarded while the content view is valid.
        // Otherwise the update is dropped and not queued.
        if ( mContentViewProxy.isContentViewValid()!=true)
            return;

        // JSONObject.quote escapes quotes and backslashes, so the status and reason text cannot
        // end the script string early.
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.notifyDownloadStatus("
                + JSONObject.quote(status) + "," + JSONObject.quote(percentorfailreason) + ")");        
    }

    private void gotoDownloadPage() {
        // By default the target path ends in "<package>/download/index.html", built from
        // mServerURL. A "downloadurl" entry in the debug config replaces the whole URL.
        String target_url = mServerURL + mGamePackageName + "/download/index.html";
        try {
            if (mDebugConfigJson != null && mDebugConfigJson.has("downloadurl")
                    && mDebugConfigJson.getString("downloadurl") != null) {
                target_url = mDebugConfigJson.getString("downloadurl");
            }

        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "parse debug config json fail");
        }

        // The URL is worked out even when the view is invalid, but navigation only happens while
        // the view is valid.
        if ( mContentViewProxy.isContentViewValid()!=true)
            return;

        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.location.href = "
                + JSONObject.quote(target_url));
    }
    //////////////////////////////////////////////////////////////////
    // adot video parse support
    private String playVideoByADotCallback;

    /**
     * setPackage limits the broadcast to this application's own receivers. A failed parse is
     * reported through the failAction broadcast. Only the most recent callback name is kept.
     */
    public void playVideoByADotSdk(String url, final String callback) {

        Log.d("ContentShellActivityR", "zyl: playVideoByADotSdk, url=" + url);
        playVideoByADotCallback = callback;
        
        Intent i = new Intent();
        i.setPackage(getPackageName());
        i.setAction("com.rockitv.action.PLAY_VIDEO_START_WITHSDK");
        i.putExtra("url", url);
        i.putExtra("failAction", "com.rockitv.parsevideo_fail");
        sendBroadcast(i);
    }

    public void playAdotVideo(String url) {
        Log.i("ContentShellActivityR", "zyl: playAdotVideo");
        // The flag and animation are set later on the handler's thread, while the broadcast goes
        // out right away on the calling thread.
        mMainThreadHandler.post(new Runnable() {
            public void run() {
                showCircleAnimView();
                mIsVideoBuffering = true;
            }
        });

        playVideoByADotSdk(url, "playVideoWithAdotUrl");
    }

    // ///////////////////////////////////////////////////////////////

    private Activity mActivity = this;

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity. That
     * makes every post and message here run on that thread's queue.
     */
    private Handler mMainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMainThreadMessage(msg);
        }
    };

    /**
     * This is a linear scan over all installed applications. It stops at the first exact
     * package-name match, and a null target returns false.
     */
    public boolean isPackageExisted(String targetPackage) {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        boolean isAppinstalled = false;
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage)) {
                isAppinstalled = true;
                break;
            }
        }
        return isAppinstalled;
    }

    // /////////////////////////////////////////////////////////////////////////
    // debug config load support
    private JSONObject mDebugConfigJson;

    /**
     * The file at the fixed path is read one byte at a time into a buffer that starts at 1024
     * bytes and grows. The bytes are decoded with the platform default charset. If the file is
     * missing, or an IO or JSON error occurs, mDebugConfigJson keeps its earlier value, which is
     * null if nothing has been loaded yet.
     */
    private void LoadDebugConfig() {
        try {
            File fi = new File("/data/local/tmp/debug_config.json");
            if (fi.isFile()) {
                InputStream is = new FileInputStream(fi);
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayBuffer baf = new ByteArrayBuffer(1024);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
                is.close();
                mDebugConfigJson = new JSONObject(new String(baf.toByteArray()));
            }
        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "LoadDebugConfig(): JSON init error");
        } catch (IOException e) {
            Log.e("ContentShellActivityR", "IO error on LoadDebugConfig()");
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // Moretv Utils hacking

    @Override
    public void dispatchMoreTvUtilsCommand(String command) {
        Log.i("ContentShellActivityR", "dispatchMoreTvUtilsCommand(): cmd=" + command);
        // The command is passed as message 6 with its text under the key "cmd". The receiving side
        // must read that same key.
        Message proxy_msg = new Message();
        proxy_msg.what = 6;
        Bundle info = new Bundle();
        info.putString("cmd", command);
        proxy_msg.setData(info);
        this.mMainThreadHandler.sendMessage(proxy_msg);
    }
    
    public void setDownloadNotify(boolean isShow){
        mDownloadManager.setDownloadNotify(isShow);
    }

    // ////////////////////////////////////////////////////////////////////
    private DownloadManager mDownloadManager;

    public void onHideRemoteVideo() {
        Log.i("ContentShellActivityR", "zyl:onHideRemoteVideo");

        mIsVideoBuffering = false;
        hideCircleAnimView();
        requestFocusOnIframe();

    }

    public void onHideRemoteAudio() {
        Log.i("ContentShellActivityR", "zyl:onHideRemoteAudio");

        mIsVideoBuffering = false;

        hideCircleAnimView();

        requestFocusOnIframe();
    }
    
    private boolean mIsMoretvVideoPlaying = false;

    public void onHideMoretvVideo(final String reason) {
        Log.d("ContentShellActivityR", "moretv quit reason=" + reason);

        // Reasons other than "end" and "error" only hide the animation and reset the playing
        // state. Nothing is reported to the player or the user log.
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mIsVideoBuffering = false;
                hideCircleAnimView();
                if (reason.equals("end")) {
                    mMediaPlayerImplSeldanix.indicatePlayEnd();
                    mUserLog.packUserLogMessage(UserLog.USER_ACTION_MORETV, 0, "moretv", "status",
                            "playEnd", true);
                } else if (reason.equals("error")) {
                    mMediaPlayerImplSeldanix.indicatePlayError();
                    mUserLog.packUserLogMessage(UserLog.USER_ACTION_MORETV, 0, "moretv", "status",
                            "playError", true);
                }

                requestFocusOnIframe();
                mIsMoretvVideoPlaying = false;
                // A pending pre-seek is dropped on quit so it is not applied to the next video.
                mPreSeekTime = 0;
            }

        }, 100);
    }
    
    private int mPreSeekTime = 0;

    public void onPlayMoretvVideo() {
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMediaPlayerImplSeldanix.indicatePlayStart();
                requestFocusOnIframe();
                mUserLog.packUserLogMessage(UserLog.USER_ACTION_MORETV, 0, "moretv", "status",
                        "playStart", true);
                mIsMoretvVideoPlaying = true;
            }

        }, 500);
    }

    public void onMoretvVideoPlaying() {
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The stored seek is applied once when playing is reported, then cleared so later
                // reports leave the position alone.
                if (mPreSeekTime > 0) {
                    Log.i("ContentShellActivityR", "onMoretvVideoPlaying, preseek time=" + mPreSeekTime);

                    mContentViewProxy.evaluateJavaScript("moretv_video_.currentTime="+mPreSeekTime);
                    mPreSeekTime = 0;
                }
            }

        }, 10);
    }

    public void onBufferedMoretvVideo() {
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMediaPlayerImplSeldanix.indicateBufferDone();
                requestFocusOnIframe();
            }

        }, 100);
    }

    public void onStartBufferVideo() {
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mIsVideoBuffering = true;
                showCircleAnimView();
            }

        }, 100);
    }

    public void onStartBufferAudio() {
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mIsAudioBuffering = true;
                showCircleAnimView();
            }

        }, 100);
    }

    public void reportMoretvVideoStatus(int duration, int currentTime) {
        // The status goes to the player synchronously on the calling thread; only hiding the
        // animation is posted.
        mMediaPlayerImplSeldanix.updateVideoStatus(duration, currentTime);

        // playback has started, dismiss the buffering animation
        if (currentTime > 0 && mIsCircleAnimationVisible == true) {
            mMainThreadHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mIsVideoBuffering = false;
                    hideCircleAnimView();
                    requestFocusOnIframe();
                }

            }, 100);
        }
    }

    /**
     * Down and up share the current time as both down time and event time, with meta state 0. Each
     * event is recycled after it is dispatched.
     */
    public void dragOnPosition(int x_px, int y_px, boolean isStart) {
        long touchTime = System.currentTimeMillis();
        if (isStart) {
            Log.d("ContentShellActivityR", "dragOnPosition down");
            MotionEvent event = MotionEvent.obtain(touchTime, touchTime, MotionEvent.ACTION_DOWN,
                    x_px, y_px, 0);
            dispatchTouchEvent(event);
            event.recycle();
        } else {
            Log.d("ContentShellActivityR", "dragOnPosition up");
            MotionEvent event = MotionEvent.obtain(touchTime, touchTime, MotionEvent.ACTION_UP,
                    x_px, y_px, 0);
            dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * This is meant to come between the down and up sent by dragOnPosition. Each move gets its own
     * fresh timestamp.
     */
    public void dragMove(int x_px, int y_px) {
        long touchTime = System.currentTimeMillis();
        Log.d("ContentShellActivityR", "dragMove x=" + x_px + "y = " + y_px);
        MotionEvent event = MotionEvent.obtain(touchTime, touchTime, MotionEvent.ACTION_MOVE, x_px,
                y_px, 0);
        dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Focus goes first to the native content view and then, through script, to the
     * iframe_page_cast_ element. Unlike notifyDownloadStatus, this does not check
     * isContentViewValid.
     */
    public void requestFocusOnIframe() {
        if (mContentViewProxy != null) {
            if (mContentViewProxy.getContentView() != null) {
                Log.i("ContentShellActivityR",
                        "requestFocusOnIframe(): old focus view="
                                + this.getWindow().getDecorView().findFocus());
                mContentViewProxy.getContentView().requestFocus();

                mContentViewProxy.evaluateJavaScript("iframe_page_cast_.focus()");
            }
        }
    }

    /**
     * This does the same as requestFocusOnIframe but targets the iframe_moretv_ element instead.
     */
    public void requestFocusOnMoretvIframe() {
        if (mContentViewProxy != null) {
            if (mContentViewProxy.getContentView() != null) {
                Log.i("ContentShellActivityR",
                        "requestFocusOnMoretvIframe(): old focus view="
                                + this.getWindow().getDecorView().findFocus());
                mContentViewProxy.getContentView().requestFocus();

                mContentViewProxy.evaluateJavaScript("iframe_moretv_.focus()");
            }
        }
    }
}

package org.chromium.caster_receiver_apk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import cn.seldanix.process_utils.ReleaseTvConfig;
import com.seldanix.moretvadapterProxy.MediaPlayerImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.UtilsImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.VideoParserProxy;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.ContentVideoViewAssistant;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.NavigationDelegate;
import org.chromium.content.browser.RemoteGuestureReceiver;
import org.chromium.content.browser.ShellLoadingCoverClient;
import org.chromium.content.common.NetSpeed;
import org.chromium.content_shell.AssetsFileExtractor;
import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentShellActivity extends Activity
                                  implements ShellLoadingCoverClient, ContentVideoViewAssistant, CommonFunc.OnCommonFuncListener, NetSpeed.OnNetSpeedRefreshListener,RemoteGuestureReceiver.OnRemoteGestureListener, AssetsFileExtractor.extractorListener, RemoteGuestureReceiver.KeyboardDeleate, NavigationDelegate.navigationOp, MediaPlayerImplSeldanixProxy.MoreTvPlayerControl,UtilsImplSeldanixProxy.UtilsFeedbackChannel,VideoParserProxy.VideoCrackerControl{

    private ActivityLifeCycleListener mActivityLifeCycleListener;
    private boolean mIsMoretvActive;
    private boolean mIsLiveTvIframeActive;
    private boolean mCastingImage;
    private boolean mCastingVideo;

    private long mLastDebugTimeStamp;

    private ContentViewProxy mContentViewProxy;
    private NanoHttpServer mHttpServer;
    private int mPort;
    private File wwwroot;

    private TitleBar mTitleBar;

    private boolean mIsNetworkConnected;
    private NetworkInfo mActiveNetInfo;
    private String mMoretvDownloadUrl;
    private String mLinkstatus;
    private String mLinkTypeName;
    private String playVideoByMoreTVCallback;
    private UserLog mUserLog;
    private String mMoretvKeyword;
    private Date mEnterTime;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so posted runnables touch views safely.
     */
    private Handler mMainThreadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            handleMainThreadMessage(msg);
        }
    };
    private VideoParserProxy mVideoParser;

    public void requestFocusOnLivetvIframe() {
        // Native focus goes to the content view first, then the iframe is focused inside the page.
        if (mContentViewProxy != null && mContentViewProxy.getContentView()!=null){
            Log.i("ContentShellActivityR", "requestFocusOnLivetvIframe(): old focus view=" + getWindow().getDecorView().findFocus());
            mContentViewProxy.getContentView().requestFocus();
            mContentViewProxy.evaluateJavaScript("iframe_livetv_.focus()");
        }
   }

    private void setTextForCircleAnim(String str){
        TextView percent_text = (TextView) findViewById(R.id.loading_circle_percent);
        // Setting text also makes the label visible, even if it was hidden before.
        percent_text.setVisibility(View.VISIBLE);
        percent_text.setText(str);
    }

    private void setTextSizeForCircleAnim(int size){
        TextView percent_text = (TextView) findViewById(R.id.loading_circle_percent);
        percent_text.setTextSize(size);
    }

    // Evaluates the script once the content view and the system JS are ready, retrying every second until then.
    public void ensuredEvalScript(final String js_code, final int delayed)
    {
        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContentViewProxy!=null && mContentViewProxy.getContentView()!=null &&
                        mActivityLifeCycleListener!=null && mActivityLifeCycleListener.IsSystemJsReady()){
                    mContentViewProxy.getContentView().evaluateJavaScript(js_code);
                    Log.i("ContentShellActivityR","ensuredEvalScript js_code="+js_code);
                } else {
                    ensuredEvalScript(js_code, 1000);
                }
            }
        }, delayed);
    }

    public void getTopWindow(){
        String fun_getTopWindow = "AppContextReciever.setTopWindowToIframe()";
        // A delay of 0 still posts to the handler, so the script runs after the current message at
        // the earliest.
        ensuredEvalScript(fun_getTopWindow,0);
    }

    public void stopHttpServer(){
        // Clearing the field makes repeated calls harmless.
        if(mHttpServer != null){
            mHttpServer.stop();
            mHttpServer = null;
        }
    }

    public void startHttpServer(){
        try{
            // If construction throws, mHttpServer keeps its previous value.
            mHttpServer = new NanoHttpServer(mPort, wwwroot);
        }catch(IOException e){
            Log.d("ContentShellActivityR", "httpserver:" + e.getMessage());
        }
    }

    public boolean hasAddressBar(){
        return mTitleBar.hasAddressBar();
    }

    public String getMoretvApkDownloadUrl()
    {
        return mMoretvDownloadUrl;
    }

    @Override
    public String getDevicesString(){
        return ReleaseTvConfig.getRealDeviceName(ContentShellActivity.this);

    }

    public void parseVideo(String url,boolean need_crack,String callback){
        if (mVideoParser!=null) {
        // A null or empty callback keeps the previously stored one. Nothing is stored when there
        // is no parser.
        if (callback!=null && !callback.isEmpty()) {
            playVideoByMoreTVCallback = callback;
        }
        mVideoParser.parseVideo(url, need_crack);
        }
    }

    public void onRemoteImageCasting() {
        mCastingImage = true;
    }

    public void onRemoteVideoCasting() {
        mCastingVideo = true;
    }

    public void onRemoteImageHidden() {
        mCastingImage = false;
    }

    public void onRemoteVideoHidden() {
         mCastingVideo = false;
    }

    public void activateMoretvIframe(String args) {
        mIsMoretvActive = true;
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.style.display='none'");
        // JSONObject.quote turns args into a quoted, escaped JS string literal, so quotes or
        // backslashes in the JSON cannot break the enterMoretvItem call.
        mContentViewProxy.evaluateJavaScript("enterMoretvItem(" + JSONObject.quote(args) + ")");

        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.BrowserViewContext.IgnoreBodyFocusChange()");

        // Focus and title bar changes wait 500 ms after the iframe switch scripts are queued,
        // rather than running in the same pass.
        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestFocusOnMoretvIframe();
                hideTitlebar(true);
            }
        }, 500);
        // The enter time is set before parsing, so a malformed args string still gets a duration
        // measured on exit.
        mEnterTime = new Date(System.currentTimeMillis());
        mMoretvKeyword = "";
        try{
            JSONObject jo1 = new JSONObject(args);
            JSONObject jo2 = jo1.getJSONObject("Enter");
            String keyword = jo2.getString("Page");
            // For these two pages the logged keyword is the content type rather than the page
            // name. A missing "Enter", "Page" or "ContentType" key throws JSONException, which
            // skips the enter log and leaves the keyword empty.
            if (keyword.equalsIgnoreCase("posterwall") || keyword.equalsIgnoreCase("hotList")) {
                keyword = jo2.getString("ContentType");
            }
            mMoretvKeyword = keyword;
            getUserLogObject().packUserLogMessage(UserLog.USER_ACTION_MORETV_VOD,0,keyword,"0","",true);
        } catch (JSONException e) {
            Log.e("ContentShellActivityR","moretv item json process error"+e.getMessage());
        }
    }

    public void exitMoretvIframe() {
        mIsMoretvActive = false;
        hideTitlebar(false);
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.style.display=''");
        mContentViewProxy.evaluateJavaScript("iframe_moretv_.style.display='none';");
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.BrowserViewContext.IgnoreBodyFocusChange()");

        requestFocusOnIframe();
        Date tmp = new Date(System.currentTimeMillis());
        long duration = 0;
        if (mEnterTime != null) {
            // Duration is in whole seconds, truncated. For example, 125400 ms gives 125. If no
            // MoreTV entry was recorded, 0 is logged.
            duration = (tmp.getTime() - mEnterTime.getTime()) / 1000;
        }
        // "1" marks the exit event, paired with "0" logged on entry, under the same action and
        // keyword.
        getUserLogObject().packUserLogMessage(UserLog.USER_ACTION_MORETV_VOD,duration,mMoretvKeyword,"1","",true);
    }

    public void activateLivetvIframe(){
        mIsLiveTvIframeActive = true;
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.style.display='none'");
        mContentViewProxy.evaluateJavaScript("enterLivetv()");
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.BrowserViewContext.IgnoreBodyFocusChange()");

        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestFocusOnLivetvIframe();
            }
        }, 500);
    }

    public void exitLivetvIframe(){
        mIsLiveTvIframeActive = false;
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.style.display='block'");
        mContentViewProxy.evaluateJavaScript("iframe_livetv_.style.display='none';");
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.BrowserViewContext.IgnoreBodyFocusChange()");

        requestFocusOnIframe();
        Log.i("ContentShellActivityR","exitLivetvIframe");
    }

    public void printDebugTimeStamp(String tag){
        long time_stamp,stamp_gap=0;

        time_stamp = System.currentTimeMillis();
        // The first call, or any call while the stamp is still 0, reports a gap of 0. Two calls at
        // 1000 ms and 1350 ms log gap=350.
        if (mLastDebugTimeStamp != 0) {
            stamp_gap = time_stamp - mLastDebugTimeStamp;
        }
        mLastDebugTimeStamp = time_stamp;
        Log.d("DEBUG_TIME_STAMP","gap="+stamp_gap+" now="+time_stamp+" [" + tag + "]");
    }

    // Broadcast receiver to determine if app is connected to internet or not
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            hideCircleAnimView();
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetInfo =
                    connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                mLinkstatus = "1";
                // Every connected type other than ethernet is reported as "wifi".
                if (activeNetInfo.getTypeName().equalsIgnoreCase("ethernet")) {
                    mLinkTypeName = "ethernet";
                }
                else {
                    mLinkTypeName = "wifi";
                }
                mActiveNetInfo = activeNetInfo;
                mIsNetworkConnected = true;
            }
            else {
                // Duration 0 equals Toast.LENGTH_SHORT.
                Toast.makeText(context, getResources().getString(R.string.networkrecinnect), 0).show();
                if (mUserLog!=null) {
                    mUserLog.packUserLogMessage(UserLog.USER_ACTION_REPORT_NETWORK_INFO, 0, "", "state", "disconnected", true);
                }
                mActiveNetInfo = null;
                mIsNetworkConnected = false;
                mLinkstatus = "0";
                mLinkTypeName = "";
            }
            Log.i("ContentShellActivityR","reportNetworkTypeStatus");
            // Status is sent as the strings "1"/"0". The type is empty when disconnected.
            reportNetworkTypeStatus(mLinkstatus,mLinkTypeName);
            String js_code;
            if (mIsNetworkConnected==false) {
                showNetworkConfigDialog();
                js_code = "iframe_page_cast_.style.backgroundImage=\"url(bg_disconnected.jpg)\"";
            } else {
                closeNetworkConfigDialog();
                js_code = "iframe_page_cast_.style.backgroundImage=''";
            }
            Log.i("ContentShellActivityR","ensuredEvalScript NetworkChangeReceiver js_code="+js_code);
            // The broadcast can arrive before the page or the system JS is ready, so the
            // background change goes through the retrying evaluator.
            ensuredEvalScript(js_code,0);

            if (mIsNetworkConnected) {
                // The internet test only runs when a network is connected. A link can be up
                // without internet access.
                testInternetInThread();
            }
        }
    }

    /*
     * Global variables that are associated with the lifetime of the JVM instead of a particular
     * instance of ContentShellActivity class.
     */
    public static class GlobalHandlers {
        public CursorService mCursorService = null;
    }
}

package org.chromium.caster_receiver_apk;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import cn.seldanix.customDialog.CustomDialog;
import com.seldanix.moretvadapterProxy.MediaPlayerImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.UtilsImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.VideoParserProxy;
import com.seldanix.service_client.SeldaNixTvBridgeClient;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.ContentVideoViewAssistant;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.NavigationDelegate;
import org.chromium.content.browser.RemoteGuestureReceiver;
import org.chromium.content.browser.ShellLoadingCoverClient;
import org.chromium.content.common.CommandLine;
import org.chromium.content.common.NetSpeed;
import org.chromium.content_shell.AssetsFileExtractor;
import org.chromium.content_shell.ShellManager;
import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentShellActivity extends Activity implements
        ShellLoadingCoverClient,
        ContentVideoViewAssistant,
        CommonFunc.OnCommonFuncListener,
        NetSpeed.OnNetSpeedRefreshListener,
        RemoteGuestureReceiver.OnRemoteGestureListener,
        AssetsFileExtractor.extractorListener,
        RemoteGuestureReceiver.KeyboardDeleate,
        NavigationDelegate.navigationOp,
        MediaPlayerImplSeldanixProxy.MoreTvPlayerControl,
        UtilsImplSeldanixProxy.UtilsFeedbackChannel,
        VideoParserProxy.VideoCrackerControl {
    private Handler mMainThreadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            handleMainThreadMessage(msg);
        }
    };

    // core physical resource
    public SocketIoServerProxy mSocketIoServerProxy = null;
    private MediaPlayerImplSeldanixProxy mMediaPlayerImplSeldanix;
    public SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;
    private ContentViewProxy mContentViewProxy;
    private AutoUpdateTv mAutoUpdateTv;
    private ShellManager mShellManager;
    private UserLog mUserLog;

    private boolean mExitMoretv;

    private boolean mIsVideoBuffering;
    private boolean mIsCircleAnimationVisible;
    private ProgressBar mWaitingCircleView;
    private ProgressBar mWaitingCircleViewSmall;

    private boolean mAssetExtractDone;

    // latest url
    private String mLatestUrl;
    private String mLatestTabSetting;

    // screen metrics info
    private float mDpiScale;
    private int mScreenWidth;
    private int mScreenHeight;

    // iframe page url
    private String mIFrameShellUrl;

    private OpenPhoneControlPage mOpenPhoneControlPage;

    // dialog to guide user to open and config network
    private Dialog mNetConfigDialog;

    private String mLinkstatus;
    private String mLinkTypeName;
    private boolean mIsNetworkConnected;

    // cmd line backup
    private String mNativeOriginCommandLine;

    private boolean mIsMoretvVideoPlaying;
    private int mPreSeekTime;
    private String playVideoByMoreTVCallback;

    private boolean mIsMoretvActive;
    private boolean mIsMoretvInMainIframeActive;

    private void hideCircleAnimView() {
        Log.i("ContentShellActivityR","zyl:hideCircleAnimView");
        if (!mIsVideoBuffering) {
            mIsCircleAnimationVisible = false;
            LinearLayout pv = (LinearLayout) (mWaitingCircleView.getParent());
            TextView tv = (TextView) findViewById(R.id.loading_circle_percent);
            setTextForCircleAnim("");
            tv.setVisibility(View.GONE);
            pv.setVisibility(View.GONE);
            
            if(mLatestUrl.contains("moretv")){
                requestFocusOnIframe();
            }
        }
    }

    private void showCircleAnimView(int x, int y, int type) {
        mIsCircleAnimationVisible = true;

        int is_large_screen = mScreenWidth / mDpiScale >= 1280 ? 1 : 0;

        if (is_large_screen == 0) {
            mWaitingCircleViewSmall.setVisibility(View.VISIBLE);
            mWaitingCircleView.setVisibility(View.GONE);
            setTextSizeForCircleAnim(20);
        } else {
            mWaitingCircleViewSmall.setVisibility(View.GONE);
            mWaitingCircleView.setVisibility(View.VISIBLE);
            setTextSizeForCircleAnim(30);
        }

        LinearLayout pv = (LinearLayout) (mWaitingCircleView.getParent());

        pv.setX(x);
        pv.setY(y);

        pv.setVisibility(View.VISIBLE);
    }

    private void showCircleAnimView() {
        Log.i("ContentShellActivityR","zyl: showCircleAnimView");
        LinearLayout pv = (LinearLayout) (mWaitingCircleView.getParent());

        showCircleAnimView((int)(pv.getX()), (int)(pv.getY()), 1);
    }
    
    public void showCenterCircleAnimaView() {
        int top = mScreenHeight / 2 - mWaitingCircleView.getHeight() / 2;
        int left = mScreenWidth / 2 - mWaitingCircleView.getWidth() / 2;

        showCircleAnimView(left, top, 1);
    }

    public void launchNewTab(String target_url, String setting_json) {
        mShellManager.closeShellAllWindows();
        clearAllJsCatchedKeyCode();

        if (mSeldaNixTvBridgeClient != null) {
            mSeldaNixTvBridgeClient.disableMultiPlayers();
        }

        if (mSocketIoServerProxy != null) {
            mSocketIoServerProxy.stopServer();
        }

        mLatestTabSetting = setting_json;

        alterRenderProcessCommandLine(setting_json);
        onTabSetting(setting_json);

        String load_url = null;

        if (mIFrameShellUrl != null) {
            load_url = mIFrameShellUrl + "?target_url=" + target_url;
        } else {
            load_url = target_url;
        }
        mShellManager.launchShell(load_url);
    }

    private void launchNewTab(String target_url) {
        launchNewTab(target_url, null);
    }

    private void alterRenderProcessCommandLine(String setting_json) {
        if (setting_json == null) {
            return;
        }

        if (mNativeOriginCommandLine == null) {
            mNativeOriginCommandLine = CommandLine
                    .getInstance()
                    .getNativeCommandLineString();
        }
        
        String native_command_line = mNativeOriginCommandLine;   
        if (native_command_line == null) {
            return;
        }

        JSONObject setting_obj;
        try {
            setting_obj = new JSONObject(setting_json);
        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "alterRenderProcessCommandLine JSON error");
            return;
        }
      
        try {
            if (setting_obj.has("force_single_thread_compositing")) {
                boolean single_thread_compositing = setting_obj.getBoolean("force_single_thread_compositing");

                if (single_thread_compositing == true) {
                    native_command_line = native_command_line.replaceAll(
                            "--enable-threaded-compositing", " ");
                    native_command_line = native_command_line
                            + " --disable-impl-side-painting";
                }
            }
        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "alterRenderProcessCommandLine(): JSON error single thread");
        }

        String[] new_command_lines = native_command_line.split(" ");
        CommandLine.getInstance().resetNativeCommandLineFromJavaArray(
                new_command_lines);
        Log.d("ContentShellActivityR", "launchNewTab new command lines="
                + CommandLine.getInstance().getNativeCommandLineString());
    }

    private void onTabSetting(String setting_json) {
        if (setting_json == null) {
            hideTitlebar(false);
            disableMouseMode(false);
            mOpenPhoneControlPage.ResetControlPage();
            return;
        }

        JSONObject setting_obj;
        try {
            setting_obj = new JSONObject(setting_json);
        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "onTabSetting(): JSON error");
            return;
        }

        try {
            if (setting_obj.has("full_screen_mode")) {
                boolean full_screen_mode = setting_obj.getBoolean("full_screen_mode");

                hideTitlebar(full_screen_mode);
            } else {
                hideTitlebar(false);
            }
        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "onTabSetting(): JSON error full_screen_mode");
        }

        try {
            if (setting_obj.has("disable_mouse_mode")) {
                boolean disable_mouse_mode = setting_obj.getBoolean("disable_mouse_mode");

                disableMouseMode(disable_mouse_mode);
            } else {
                disableMouseMode(false);
            }
        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "onTabSetting(): JSON error disable_mouse_mode");
        }

        /*
         * The phone control page is reset unless the tab setting says the
         * page has one.
         */
        try {
            if (setting_obj.has("has_phone_control_page")) {
                boolean has_phone_control_page = setting_obj.getBoolean("has_phone_control_page");
                if (has_phone_control_page == false)
                    mOpenPhoneControlPage.ResetControlPage();
            } else {
                mOpenPhoneControlPage.ResetControlPage();
            }
        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "onTabSetting(): JSON error has_phone_control_page");
        }
    }

    /* force to kill all background apps */
    public void clearMemory(){
        Log.e("ContentShellActivityR","进入时间");
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearMyMemory(ContentShellActivity.this);
            }
        }).start();
    }
    public void clearMyMemory(Context context) {
        PackageManager pm = context.getPackageManager();
        int hasPerm = pm.checkPermission(
               android.Manifest.permission.KILL_BACKGROUND_PROCESSES,
                context.getPackageName());
        if (hasPerm != PackageManager.PERMISSION_GRANTED) {
            Log.e("ContentShellActivityR", "do not have privillege to kill other process");
        }else {
           ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
           List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
           am.getRunningServices(100);
           long beforeMem = getAvailMemory(context);
           Log.d("ContentShellActivityR", "-----------before memory info : "+beforeMem);
           int count = 0;
           if (infoList != null){
               for (int i = 0; i < infoList.size(); i++) {
                   ActivityManager.RunningAppProcessInfo appProcessInfo = infoList.get(i);
                   if (appProcessInfo.importance> ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE){
                       String[] pkgList = appProcessInfo.pkgList;
                       for (int j = 0; j < pkgList.length; j++) {//pkgList holds the packages running in this process
                           if (pkgList[j].contains("chromium.cast")) {
                               continue ;
                           }
                           Log.d("ContentShellActivityR", "It will be killed, package name : " + pkgList[j]);
                           am.killBackgroundProcesses(pkgList[j]);
                           count++;
                       }
                   }
               }
           }
           long afterMem = getAvailMemory(context);
           Log.e("ContentShellActivityR","退出时间");
           Log.d("ContentShellActivityR", "-----------after memory info : " + afterMem);
        }
   }

    public long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return  mi.availMem / (1024 * 1024);// In units of MB
    }

    public void softwareUpdate(){
        if (mAutoUpdateTv != null) {
            mAutoUpdateTv.StartCheckUpdate(false, true);
        }
    }

    public AutoUpdateTv.NewAppVersion getNewAppVersion(){
        return mAutoUpdateTv != null ?
                mAutoUpdateTv.getNewVersionInfo() : null;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (!mAssetExtractDone){
            return true;
        }

        if (clearPosterScreen()){
            return false;
        }

        return super.dispatchGenericMotionEvent(ev);
    }

    public void handleMoreTVPlayerControlCommand(String cmd) {
        if (mContentViewProxy == null ||
            mContentViewProxy.getContentView() == null) {

            return;
        }
        requestFocusOnIframe();
        try {
            JSONObject json  = new JSONObject(cmd);
            String command = json.getString("cmd");

            if (command.equals("setUrl")) {
                String url = json.getString("url");
                if (url.equalsIgnoreCase("null")) {
                    mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.playErrorCallback()");
                } else {
                    mContentViewProxy.evaluateJavaScript(playVideoByMoreTVCallback + "(" + JSONObject.quote(url) + ")");
                    playVideoByMoreTVCallback = "receiveAndDisplayMoretvVideo";
                }
            } else if (command.equals("seek")) {
                int time = json.getInt("time");

                if (mIsMoretvVideoPlaying) {
                    mContentViewProxy.evaluateJavaScript("moretv_video_.currentTime=" + time);
                } else {
                    mPreSeekTime = time;
                }

                // set buffer done in 3s in any case.
                mMainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run () {
                      mMediaPlayerImplSeldanix.indicateBufferDone();
                    }
                }, 3000);

            } else if (command.equals("setScreenMode")) {
                int mode = json.getInt("mode");
                String ar = "origin";

                switch (mode) {
                    case 0:
                        ar = "origin";
                        break;
                    case 2:
                        ar = "4:3";
                        break;
                    case 3:
                        ar = "16:9";
                        break;
                    case 4:
                        ar = "full";
                        break;
                }

                mContentViewProxy.evaluateJavaScript("setMoretvVideoAspectRatio('" + ar + "')");
            } else if (command.equals("play")) {
                mContentViewProxy.evaluateJavaScript("moretv_video_.play()");
            } else if (command.equals("pause")) {
                mContentViewProxy.evaluateJavaScript("moretv_video_.pause()");
            } else if (command.equals("resume")) {
                mContentViewProxy.evaluateJavaScript("moretv_video_.play()");
            } else if (command.equals("stop")) {
                mContentViewProxy.evaluateJavaScript("quitMoretvPlaying('stop')");
                mUserLog.packUserLogMessage(UserLog.USER_ACTION_MORETV, 0.0f, "moretv", "status", "stoppedByUser", true);
            } else if (command.equals("setWin")) {
                int x = json.getInt("x");
                int y = json.getInt("y");
                int w = json.getInt("w");
                int h = json.getInt("h");

                if (w == -1) {
                    w = 1280;
                }

                if (h == -1) {
                    h = 720;
                }
                Log.d("ContentShellActivityR","zyl: mroetv window, x="+x+",y="+y+",w="+w+",h="+h);
                mContentViewProxy.evaluateJavaScript("moretv_video_.style.left=" + x + ";moretv_video_.style.top=" + y + ";moretv_video_.style.width="
                                                  + w + ";moretv_video_.style.height=" + h);
            } else if (command.equals("parseError")) {
                mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.playErrorCallback()");
            }

        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "getextra json str: JSON error");
        }

    }

    @Override
    public void dispatchMoreTvPlayerControlCommand(final String cmd) {
        Message handler_msg = new Message();
        handler_msg.what = 7;
        Bundle data_obj = new Bundle();
        data_obj.putString("cmd", cmd);
        handler_msg.setData(data_obj);
        mMainThreadHandler.sendMessage(handler_msg);

    }
    private void simulateBackKey() {
        KeyEvent key_event_back_down = new KeyEvent(
            KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_BACK);
        simulateKeyEvent(key_event_back_down);

        KeyEvent key_event_back_up = new KeyEvent(
            KeyEvent.ACTION_UP,
            KeyEvent.KEYCODE_BACK);
        simulateKeyEvent(key_event_back_up);
    }
    public void handleMoreTVUtilsCommand(String cmd) {
        try {
            Log.i("ContentShellActivityR","cmd="+cmd);
            JSONObject json  = new JSONObject(cmd);
            String command = json.getString("cmd");
            if (command.equals("runJs")) {
                String code = "";
                if (mIsMoretvInMainIframeActive) {
                    code = "iframe_page_cast_.contentWindow." + json.getString("code");
                } else if (mIsMoretvActive) {
                    code = "iframe_moretv_.contentWindow." + json.getString("code");
                }

                mContentViewProxy.evaluateJavaScript(code);
            } else if (command.equals("exitApp")) {
                Log.i("ContentShellActivityR","zyl: moretv exitApp");
                mExitMoretv=true;
                simulateBackKey();
            } else if (command.equals("hideProgress")) {
                hideCircleAnimView();
            } else if (command.equals("loadProgress")) {
                int x = json.getInt("x");
                int y = json.getInt("y");
                int type = json.getInt("type");
                Log.d("ContentShellActivityR","zyl:loadprogress,x="+x+",y="+y+",type="+type);
                showCircleAnimView(mScreenWidth*x/1280, mScreenHeight*y/720, type);
            }

        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "getextra json str: JSON error");
        }

    }

    private void reportNetworkTypeStatus(final String linkstatus, final String linkTypeName) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject network_json_obj = new JSONObject();
                    network_json_obj.put("type", "network");
                    network_json_obj.put("net_status", linkstatus);
                    network_json_obj.put("net_type", linkTypeName);
                    mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.dispatchNetworkTypeStatus('" + network_json_obj.toString() + "')");
                    Log.i("ContentShellActivityR"," wlw you have seccuss   " + linkTypeName +  linkstatus);

                } catch (JSONException e) {
                    Log.e("ContentShellActivityR", "getnetworkInfo JSON error");
                }
            }
        });
    }

    public void getNetworkTypeStatus() {
        reportNetworkTypeStatus(mLinkstatus, mLinkTypeName);
    }


    private void testInternetInThread() {
        (new Thread() {
            @Override
            public void run() {
                if (isInternetReachable() == false) {
                    mIsNetworkConnected = false;

                    Message handler_msg = new Message();
                    handler_msg.what = 5;
                    mMainThreadHandler.sendMessage(handler_msg);
                } else {
                    mMainThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsNetworkConnected = true;

                            hideCircleAnimView();
                            closeNetworkConfigDialog();
                        }
                    }, 500);
                }
            }
        }).start();
    }

    private boolean isInternetReachable() {
        boolean reachable = false;

        try {
            URL url = new URL("http://www.baidu.com");
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setConnectTimeout(3000);
            urlc.connect();

            if (urlc.getResponseCode() == 200) {
                reachable = true;
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return reachable;
    }

    private void launchNetworkOptions() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        this.startActivityForResult(intent, 0);
    }

    private void showNetworkConfigDialog() {
        if (mNetConfigDialog == null) {
            DialogInterface.OnClickListener neg_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            mNetConfigDialog = CustomDialog.CreateDialog(this, getResources().getString(R.string.NEED_CONFIG_WIFI_TITLE), getResources().getString(R.string.NEED_CONFIG_WIFI_MESSAGE), null,
                    getResources().getString(R.string.NEED_CONFIG_WIFI_NO),
                    null, neg_listener);

            mNetConfigDialog.setCanceledOnTouchOutside(false);
            mNetConfigDialog.show();
            mNetConfigDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }

    }
    private void closeNetworkConfigDialog() {
        if (mNetConfigDialog != null) {
            mNetConfigDialog.setOnDismissListener(null);
            mNetConfigDialog.dismiss();
            mNetConfigDialog = null;
        }
    }
}

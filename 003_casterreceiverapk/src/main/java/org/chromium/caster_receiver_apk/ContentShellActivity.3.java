package org.chromium.caster_receiver_apk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import cn.seldanix.process_utils.ConfigurableResourceUpdate;
import com.flurry.android.FlurryAgent;
import com.seldanix.moretvadapterProxy.JavaScriptCoreProxy;
import com.seldanix.moretvadapterProxy.MediaPlayerImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.UtilsImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.VideoParserProxy;
import com.seldanix.service_client.SeldaNixTvBridgeClient;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.util.Date;
import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.ActivityContentVideoViewClient;
import org.chromium.content.browser.BrowserInterface;
import org.chromium.content.browser.CastLinker;
import org.chromium.content.browser.CastLinkerSocketDReceiver;
import org.chromium.content.browser.ContentVideoViewAssistant;
import org.chromium.content.browser.ContentVideoViewClient;
import org.chromium.content.browser.ContentViewClient;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.CurrentVersion;
import org.chromium.content.browser.DeviceUuidFactory;
import org.chromium.content.browser.NavigationDelegate;
import org.chromium.content.browser.NewPageSensorReceiver;
import org.chromium.content.browser.RemoteCookieDReceiver;
import org.chromium.content.browser.RemoteGuestureDReceiver;
import org.chromium.content.browser.RemoteGuestureReceiver;
import org.chromium.content.browser.RemoteJavascriptReceiver;
import org.chromium.content.browser.RemoteJsonReceiver;
import org.chromium.content.browser.RemoteLocalResourceReceiver;
import org.chromium.content.browser.RemoteVideoControlReceiver;
import org.chromium.content.browser.ShellLoadingCoverClient;
import org.chromium.content.browser.StatusSyncReceiver;
import org.chromium.content.browser.service_common.LinkerControl;
import org.chromium.content.common.CommandLine;
import org.chromium.content.common.NetSpeed;
import org.chromium.content_shell.AssetsFileExtractor;
import org.chromium.content_shell.ShellManager;
import org.chromium.ui.WindowAndroid;
import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;

public class ContentShellActivity extends Activity implements
            ShellLoadingCoverClient, ContentVideoViewAssistant,
            CommonFunc.OnCommonFuncListener, NetSpeed.OnNetSpeedRefreshListener,
            RemoteGuestureReceiver.OnRemoteGestureListener,
            AssetsFileExtractor.extractorListener,
            RemoteGuestureReceiver.KeyboardDeleate, NavigationDelegate.navigationOp,
            MediaPlayerImplSeldanixProxy.MoreTvPlayerControl, UtilsImplSeldanixProxy.UtilsFeedbackChannel,
            VideoParserProxy.VideoCrackerControl {

    private String homePageUrl;
    private ActivityLifeCycleListener mActivityLifeCycleListener;
    private BrowserInterface mBrowserInterface;
    private CastLinker mCastLinker;
    private CastLinkerSocketDReceiver mCastLinkerSocketDReceiver;
    private ClipRectView mClipRectView;
    private ContentShellJavascriptBridge mContentShellJavascriptBridge;
    private ContentViewProxy mContentViewProxy;
    private DownloadManager mDownloadManager;
    private float mDpiScale;
    private JavaScriptCoreProxy mJavaScripCore;
    private LinkerControl mLinkerControl;
    private MenuLayoutView mMenuLayout;
    private MousePointerView mMousePointerView;
    private NetSpeed mNetSpeed;
    private NewPageSensorReceiver mNewPageSensorReceiver;
    private OpenPhoneControlPage mOpenPhoneControlPage;
    private RemoteCookieDReceiver mRemoteCookieDReceiver;
    private RemoteGuestureDReceiver mRemoteGuestureDReceiver;
    private RemoteGuestureReceiver mRemoteGuestureReceiver;
    private RemoteJavascriptReceiver mRemoteJavascriptReciever;
    private RemoteJsonReceiver mRemoteJsonReciever;
    private RemoteLocalResourceReceiver mRemoteLocalResourceReceiver;
    private RemoteVideoControlReceiver mRemoteVideoControlReceiver;
    private int mScreenWidth;
    private ShellManager mShellManager;
    private StartupScreenControl mStartupScreenControl;
    private StatusSyncReceiver mStatusSyncReceiver;
    private ScreenshotReceiverPin mTVScreenshotReceiverPin;
    private WindowAndroid mWindowAndroid;
    private File wwwroot;
    private Handler mMainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMainThreadMessage(msg);
        }
    };
    public SocketIoServerProxy mSocketIoServerProxy = null;

    private String mLatestUrl;
    private String mLastUrl;
    private Date mLaunchDate;
    private UserLog mUserLog;
    private DeviceUuidFactory mDeviceUuid;

    public SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;

    private boolean mShutdownWhenPaused;
    private boolean mNeedFinishActivity;
    private boolean mIsForceCloseActivity;

    private String mLatestTabSetting;

    private String mUrlBeforeBackHome;
    private String mTabSettingBeforeBackHome;

    private boolean mAssetExtractDone;
    private boolean mIsVideoBuffering;
    private boolean mIsNetworkConnected;
    private boolean mIsPayActivityExist;
    private String mPaymentCnyAmount;
    private SeldanixPaymentManager mPaymentManager;
    private String mThirdPartyAppID;
    private String mResult;
    private SeldanixPaymentResultReceiver mPaymentResultReceiver;
    private boolean mIsMoretvInMainIframeActive;

    private void registerSeldanixPaymentResultReceiver() {
        if (mThirdPartyAppID == null || mThirdPartyAppID.equals("")) {
            return ;
        }

        mPaymentResultReceiver = new SeldanixPaymentResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(mThirdPartyAppID);
        registerReceiver(mPaymentResultReceiver, filter);
    }

    private void unregisterSeldanixPaymentResultReceiver() {
        if(mPaymentResultReceiver != null){
             unregisterReceiver(mPaymentResultReceiver);
        }
    }

    public void setThirdPartyAppID(String appId) {
        mThirdPartyAppID = appId;
        registerSeldanixPaymentResultReceiver();
    }

    public boolean isPhoneConnected() {
        boolean ret = false;
        if (mRemoteGuestureReceiver.isPhoneConnected()) {
            ret = true;
        }
        Log.i("ContentShellActivityR", "isPhoneConnected(): result = " + ret);
        return ret;
    }

    private void setPaymentResultToWebApp(String result) {
        mResult="";
        // Escape the value so it stays inside the JavaScript string literal
        String safeResult = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'");
        String mCallJSFuncCmd = "iframe_page_cast_.contentWindow.payResult('" + safeResult + "')";
        mContentViewProxy.evaluateJavaScript(mCallJSFuncCmd);
    }

    public void setupMenuLayout() {
        FrameLayout menu_layout_container = (FrameLayout) findViewById(R.id.menu_layout_container);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuLayout = (MenuLayoutView) inflater.inflate(R.layout.menu_layout, null);
        Log.d("ContentShellActivityR", "dev: screenwidth=" + mScreenWidth + ", dpi=" + mDpiScale);
        if ((float)mScreenWidth/mDpiScale > 1900) {
            // Hidpi device
            mMenuLayout = (MenuLayoutView) inflater.inflate(R.layout.menu_hdpi_layout, null);
        }
        menu_layout_container.addView(mMenuLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMenuLayout.initial(this);
    }

    private void finishInitialization(Bundle savedInstanceState) {
        String shellUrl = CommandLine.getInstance().getSwitchValue("start-url", "http://www.google.com");
        Log.w("ContentShellActivity", "==>DevDebug: finishInitialization " +
                "shell URL=" + shellUrl);
        if (!CommandLine.getInstance().hasSwitch("start-url")
                && savedInstanceState != null
                && savedInstanceState.containsKey("activeUrl")) {
            shellUrl = savedInstanceState.getString("activeUrl");
        }

        mShellManager.setStartupUrl(shellUrl);
        mShellManager.launchShell(shellUrl);
        mActivityLifeCycleListener.SetContentViewProxy(mContentViewProxy);
        mRemoteCookieDReceiver.SetContentViewProxy(mContentViewProxy);

        FrameLayout contentview_video_layer =
                (FrameLayout) findViewById(R.id.contentview_video_layer);
        mContentViewProxy.coreSetVideoLayoutLayer(contentview_video_layer);

        View mShellTopView = (View) findViewById(R.id.shell_container);
        mContentViewProxy.coreSetShellViewPositionView(mShellTopView);

        mShellManager.installDownloader(mDownloadManager);
        mBrowserInterface = new BrowserInterface(this, mContentViewProxy);
        mContentViewProxy.addJavascriptInterface(mBrowserInterface, "jBrowserInterface");
        mContentViewProxy.addJavascriptInterface(mCastLinker, "jCastLinker");

		mRemoteGuestureReceiver = new RemoteGuestureReceiver(this, mContentViewProxy);
        mRemoteGuestureReceiver.LockRemoteInput();
        mRemoteGuestureReceiver.SetMousePointer(mMousePointerView);
        mRemoteGuestureReceiver.setOnRemoteGestureListener(this);
        mRemoteGuestureReceiver.SetClipRectView(mClipRectView);
        mRemoteGuestureReceiver.SetKeyboardDelegate(this);
        mContentViewProxy.coreSetRemoteControllerSocket(mRemoteGuestureReceiver);
        mContentViewProxy.addJavascriptInterface(mRemoteGuestureReceiver, "jRemoteGuestureReceiver");

        mRemoteGuestureDReceiver = new RemoteGuestureDReceiver(this,
				mCastLinkerSocketDReceiver, mRemoteGuestureReceiver);

        mContentViewProxy.addJavascriptInterface(mContentShellJavascriptBridge,
                "jContentShellJBridge");
				
        mTVScreenshotReceiverPin.SetContentViewProxy(mContentViewProxy);
        mRemoteVideoControlReceiver = new RemoteVideoControlReceiver(this);
        mContentViewProxy.addJavascriptInterface(mRemoteVideoControlReceiver,
                "jRemoteVideoControlReceiver");


        // Sync status with bridge
        mStatusSyncReceiver = new StatusSyncReceiver(this);
        mStatusSyncReceiver.setContentViewProxy(mContentViewProxy);
        mContentViewProxy.addJavascriptInterface(mStatusSyncReceiver, "jStatusSyncReceiver");

        mRemoteJavascriptReciever = new RemoteJavascriptReceiver(this, mContentViewProxy);
        mContentViewProxy.addJavascriptInterface(mRemoteJavascriptReciever,
                                                    "jRemoteJavascriptReceiver");

        mRemoteJsonReciever = new RemoteJsonReceiver(this, mContentViewProxy);
        mContentViewProxy.addJavascriptInterface(mRemoteJsonReciever, "jTVMessageSender");
        mLinkerControl = new LinkerControl(this, mSeldaNixTvBridgeClient);
        mContentViewProxy.addJavascriptInterface(mLinkerControl, "jLinkerControl");
        mNewPageSensorReceiver = new NewPageSensorReceiver(this);
        mShellManager.installNewPageSensor(mNewPageSensorReceiver);
        mRemoteGuestureReceiver.setNewPageSensor(mNewPageSensorReceiver);
        mNewPageSensorReceiver.SetShellLoadingCoverClient(this);
        mContentViewProxy.addJavascriptInterface(mNewPageSensorReceiver,
                                 "jNewPageSensorR");

        mContentViewProxy.addJavascriptInterface(mOpenPhoneControlPage, "jOpenPhoneControl");

        mContentViewProxy.addJavascriptInterface(mDeviceUuid, "jDeviceUuid");

        mContentViewProxy.addJavascriptInterface(mDownloadManager, "jDownloadManager");

        mShutdownWhenPaused = false;
        CommonFunc.getInstance().setOnCommonFuncListener(this);

        mUserLog = new UserLog(this, getRealDeviceName(), 0,
                mDeviceUuid.getDeviceUuid(), CurrentVersion.getVerName(this));

        // Start monitor the network speed
        mNetSpeed = NetSpeed.getInstance();
        if (mNetSpeed != null) {
            mNetSpeed.setOnNetSpeedRefreshListener(this);
            mNetSpeed.startNetSpeedMonitor();
        }

        // Show the network check animation at the beginning
        showCenterCircleAnimaView();
        setTextForCircleAnim(getResources().getString(R.string.Checknetwork));
        testInternetInThread();

        mRemoteLocalResourceReceiver = new RemoteLocalResourceReceiver(this,
                mContentViewProxy);

        // set content view client
        mContentViewProxy.setContentViewClient(new ContentViewClient() {
                                                   @Override
                                                   public ContentVideoViewClient getContentVideoViewClient() {
                                                       ActivityContentVideoViewClient client = new ActivityContentVideoViewClient(
                                                           ContentShellActivity.this,
                                                           mRemoteVideoControlReceiver);
                                                       client.setAssistant(ContentShellActivity.this);
                                                       return client;
                                                   }
                                               });

        // register MoreTV proxy
        try {
            mJavaScripCore.registerJavascript(mContentViewProxy, ContentViewProxy.class.getDeclaredMethod(
                            "addJavascriptInterface", new Class[] { Object.class, String.class }),
                            "MORETV");
        } catch (NoSuchMethodException ex) {
            Log.e("ContentShellActivityR",
                    "register MoreTV JS ERROR: ContentViewProxy not contains metod 'addJavascriptInterface' any more");
        }

        String rootPath = "/";

        wwwroot = new File(rootPath);
        startHttpServer();

        mMainThreadHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                mUserLog.packUserLogMessage(UserLog.USER_ACTION_START_SELDANIX, 0, "", "", "", true);
            }
        }, 5000);

        mStartupScreenControl.checkStartupImageWithServer();

        if (null != mSocketIoServerProxy) {
            mSocketIoServerProxy.setContentViewProxy(mContentViewProxy);
        }

        mSeldaNixTvBridgeClient.manualConnectToService();
    }

    private void updateAdotHlsServerLibrary(){
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("adot", Context.MODE_PRIVATE);
        String file_path = "/data/data/" + getPackageName() + "/external/";
        String url = "http://api.receiver.example/app/index.php/config/so/get_so_info";
        ConfigurableResourceUpdate updater = new ConfigurableResourceUpdate();

        updater.updateResourceFromCloud(url, file_path, prefs);
     }

    @Override
    public void OnSendLogResult(String result) {
        Log.i("ContentShellActivityR", "dev: OnSendLogResult()" + result);
        if (mNeedFinishActivity) {
            exitSeldanix();
        }
        if (result.equals("0")) {
            mUserLog.flushUserLog();
        }
    }

    @Override
    public void OnNetSpeedRefresh(float speed) {
        Message handler_msg = new Message();
        handler_msg.what = 3;
        Bundle data_obj = new Bundle();
        data_obj.putFloat("speed",speed);
        handler_msg.setData(data_obj);
        mMainThreadHandler.sendMessage(handler_msg);
    }

    @Override
    public void OnFlipPage(int dx, int dy) {
        flipPageUseFakedSwipeEvent(dx,dy);
    }

    private void initializationFailed() {
        Log.e("ContentShellActivityR", "ContentView initialization failed.");
        Toast.makeText(this, R.string.browser_process_initialization_failed,
                        Toast.LENGTH_SHORT).show();
        finish();
    }

    private long getLifeSpan() {
        Date curDate = new Date(System.currentTimeMillis());
        long lifeSpan = 0;
        if (mLaunchDate != null) {
            lifeSpan = curDate.getTime() - mLaunchDate.getTime();
        }
        return lifeSpan;
    }

    /********************************* QCast自己用的功能 **************************************/

    // Payment管理
    public void setPayActivityFlag() {
        mIsPayActivityExist = true;
    }

    public void setPaymentCnyAmount(String cnyAmount) {
        mPaymentCnyAmount = cnyAmount;
    }

    // 退出QCast程序
    private void exitSeldanix() {
        if (mNetSpeed != null) {
            mNetSpeed.stopNetSpeedMonitor();
        }

        Log.i("ContentShellActivityR", "exitSeldaNix apk setting flag");
        if (null != mSeldaNixTvBridgeClient) {
            mSeldaNixTvBridgeClient.indicateActivityShutDownWithoutCrash();
        }

        if (!mIsPayActivityExist) {
            Log.i("ContentShellActivityR", "exitSeldaNix apk exit(0)");
            unregisterSeldanixPayment();
            if (!mIsForceCloseActivity) {
                // 直接退出进程
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                // 先结束Activity再退出进程
                finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    private void unregisterSeldanixPayment(){
        if (null != mPaymentManager) {
            mPaymentManager = null;
        }
        unregisterSeldanixPaymentResultReceiver();
    }

    private void prepareToExit() {
        if(!mIsPayActivityExist) {
            mNeedFinishActivity = true;
            stopHttpServer();
            // send log to server
            long duration = getLifeSpan();
            mUserLog.packUserLogMessage(UserLog.USER_ACTION_EXIT_SELDANIX, (float)duration/1000/60,
                            "", "", "", true);
            FlurryAgent.onEndSession(this);
            MobclickAgent.onPause(this);
            // 弱退出信号，三秒钟如果没有退出就直接退出
            mTimeoutShutDownToken++;
            final int timeout_token = mTimeoutShutDownToken;
            mMainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (timeout_token == mTimeoutShutDownToken) {
                        exitSeldanix();
                    }
                }
            }, 3000);
        }
    }

    private int mTimeoutShutDownToken = 1;


    public void OnIframeUrlChange(String notify_text, String target_url) {
        if (target_url.equals("data:text/html,chromewebdata")) {
            Log.d("ContentShellActivityR", "dev: the url is invalid, redirect it to baidu search");
            if (!mIsNetworkConnected) {
                Toast.makeText(this, getResources().getString(R.string.configureTVnetwork), 2000)
                .show();
                return;
            } else {
                Toast.makeText(this, R.string.configureURLnetwork, 4000).show();
            }
        }

        if (notify_text.equals("ifr_page_cast")) {
            hideCircleAnimView();

            mIsVideoBuffering = false;
            clearAllJsCatchedKeyCode();
            mLastUrl = mLatestUrl;
            mLatestUrl = target_url;
            if (mLatestUrl.equals(homePageUrl)) {
                handleGradientBlueEffect(0);
            } else {
                mUrlBeforeBackHome = target_url;
                mTabSettingBeforeBackHome = mLatestTabSetting;
            }

            mIsMoretvInMainIframeActive = false;
            if (mLatestUrl.contains("moretv")) {
                mIsMoretvInMainIframeActive = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("ContentShellActivityR", "dev: onSaveInstanceState");
        if (mAssetExtractDone) {
            mActivityLifeCycleListener.OnSaveInstanceState(outState);
            outState.putString("activeUrl", mContentViewProxy.getUrl());
            mWindowAndroid.saveInstanceState(outState);
        }
    }

    private void waitForDebuggerIfNeeded() {
        if (CommandLine.getInstance().hasSwitch("wait-for-java-debugger")) {
            Log.e("ContentShellActivityR", "Waiting for Java debugger to connect...");
            Debug.waitForDebugger();
            Log.e("ContentShellActivityR", "Java debugger connected. Resuming execution.");
        }
    }
}

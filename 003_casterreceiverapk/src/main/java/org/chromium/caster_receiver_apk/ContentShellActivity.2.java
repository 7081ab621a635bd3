package org.chromium.caster_receiver_apk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import cn.seldanix.process_utils.ImageResourceManager;
import cn.seldanix.process_utils.ReleaseTvConfig;
import cn.seldanix.process_utils.SystemInfo;
import com.seldanix.moretvadapterProxy.JavaScriptCoreProxy;
import com.seldanix.moretvadapterProxy.MediaPlayerImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.UtilsImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.VideoParserProxy;
import com.seldanix.service_client.SeldaNixTvBridgeClient;
import com.trans.gamelauncher.GameLauncher;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.chromium.caster_receiver_resource.R;
import org.chromium.content.app.LibraryLoader;
import org.chromium.content.browser.BrowserStartupController;
import org.chromium.content.browser.CastLinker;
import org.chromium.content.browser.CastLinkerSocketDReceiver;
import org.chromium.content.browser.ContentVideoViewAssistant;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.CurrentVersion;
import org.chromium.content.browser.DeviceUtils;
import org.chromium.content.browser.DeviceUuidFactory;
import org.chromium.content.browser.DialogTouchEventProxy;
import org.chromium.content.browser.NavigationDelegate;
import org.chromium.content.browser.RemoteCookieDReceiver;
import org.chromium.content.browser.RemoteGuestureReceiver;
import org.chromium.content.browser.ShellLoadingCoverClient;
import org.chromium.content.common.CommandLine;
import org.chromium.content.common.NetSpeed;
import org.chromium.content.common.ProcessInitException;
import org.chromium.content_shell.AssetsFileExtractor;
import org.chromium.content_shell.JsDialog;
import org.chromium.content_shell.Shell;
import org.chromium.content_shell.ShellManager;
import org.chromium.net.CookiePort;
import org.chromium.ui.WindowAndroid;
import org.chromium.userlog.CommonFunc;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentShellActivity extends Activity
        implements ShellLoadingCoverClient,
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
    private static String GAME_HOMEPAGE_URL = "http://api.castreceiver.example/portal/htmlGame_v1.1/home.html";
    private static String BROWSER_HOMEPAGE_URL = "http://api.castreceiver.example/portal/htmlv1.1/home.html";
    private String homePageUrl;

    private String mProductionMode = "browser";
    private ShellManager mShellManager;
    private WindowAndroid mWindowAndroid;
    private ContentViewProxy mContentViewProxy;
    private CastLinker mCastLinker;
    private CastLinkerSocketDReceiver mCastLinkerSocketDReceiver;
    private Activity mActivity = this;
    private Instrumentation mInstrumentation;
    private int mScreenWidth;
    private float mDpiScale;
    private EditText mUrl;
    private RemoteCookieDReceiver mRemoteCookieDReceiver;
    private RemoteGuestureReceiver mRemoteGuestureReceiver;
    private MousePointerView mMousePointerView;
    private CookiePort mCookiePort;
    private ImeView mImeHintView;
    private NativeImeVisibleSensor mNativeImeVisibleSensor;
    private OpenPhoneControlPage mOpenPhoneControlPage;
    private TitleBar mTitleBar;
    private ClipRectView mClipRectView;
    private JsDialog mJsDialog;
    public boolean mShowMenuBtn;
    public boolean mShowHelpBtn;
    public int mTitleFontSize;
    private MediaPlayerImplSeldanixProxy mMediaPlayerImplSeldanix;
    private UtilsImplSeldanixProxy mUtilsImplSeldanix;
    private JavaScriptCoreProxy mJavaScripCore;
    private VideoParserProxy mVideoParser;
    private ActivityLifeCycleListener mActivityLifeCycleListener;
    private ContentShellJavascriptBridge mContentShellJavascriptBridge;
    private DeviceUuidFactory mDeviceUuid;
    private DialogTouchEventProxy mDialogTouchEventProxy;
    private DownloadManager mDownloadManager;
    private ImageResourceManager mImageResourceManager;
    private String mLastUrl;
    private String mLatestUrl;
    private Date mLaunchDate;
    private StartupScreenControl mStartupScreenControl;
    private ScreenshotReceiverPin mTVScreenshotReceiverPin;
    private LinearLayout mWaitingAnimationView;
    private ProgressBar mWaitingCircleView;
    private ProgressBar mWaitingCircleViewSmall;
    private Bundle mSavedInstanceState;
    private String mStartupUrl;
    private SeldanixPaymentManager mPaymentManager;
    private String gametype;
    private HandlerThread mInstrumentationThread;
    private Handler mInstrumentationHandler;
    private String mMoretvDownloadUrl;
    private Runnable mSeldaNixTvBridgeClientInitedCallback;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;

    public void constructSwipeEvent(int x_px, int y_px, boolean right) {
        long current_time = System.currentTimeMillis() - 150;
        int delta;
        if (right) {
            delta = 100;
        } else {
            delta = -100;
        }

        MotionEvent down_event = MotionEvent.obtain(current_time, current_time,
                MotionEvent.ACTION_DOWN, x_px, y_px, 0);
        MotionEvent move_event_1 = MotionEvent.obtain(current_time, current_time + 50,
                MotionEvent.ACTION_MOVE, x_px + delta, y_px, 0);
        MotionEvent move_event_2 = MotionEvent.obtain(current_time, current_time + 100,
                MotionEvent.ACTION_MOVE, x_px + delta, y_px, 0);
        MotionEvent up_event = MotionEvent.obtain(current_time, current_time + 150,
                MotionEvent.ACTION_UP, x_px + delta, y_px, 0);
        dispatchTouchEvent(down_event);
        dispatchTouchEvent(move_event_1);
        dispatchTouchEvent(move_event_2);
        dispatchTouchEvent(up_event);
        down_event.recycle();
        move_event_1.recycle();
        move_event_2.recycle();
        up_event.recycle();
    }

    private Handler mMainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMainThreadMessage(msg);
        }
    };
    public String mTitle;
    private String mSystemJsLocation;

    @SuppressLint("DefaultLocale")
    public String getDeviceName() {
        String manufacturer = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        if (manufacturer == null || manufacturer.isEmpty() || manufacturer.equals("unknown")) {
            manufacturer = android.os.Build.MANUFACTURER;
        }
        if (model == null || model.isEmpty() || model.equals("unknown")) {
            model = android.os.Build.DEVICE;
        }
        String result;
        if ((manufacturer + "-" + model).toLowerCase().contains(mDeviceName)
                || mDeviceName.equals("unknown")) {
            result = (manufacturer + "-" + model).toLowerCase();
        } else {
            result = mDeviceName.toLowerCase();
        }
        return result;
    }

    public String getDeviceNameFromConfig() {
        return mDeviceName;
    }

    public String getRealDeviceName() {
        return ReleaseTvConfig.getRealDeviceName(this);
    }

    public void setDisplayDeviceId(String tv_id, String phone_id) {
        TextView phone_id_view = (TextView) findViewById(R.id.text_phone_id);
        phone_id_view.setText(phone_id);
    }

    private void updateTimeDisplay() {
        TextView time_view = (TextView) findViewById(R.id.text_date_time);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time_string = sdf.format(new Date());
        time_view.setText(time_string);
        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTimeDisplay();
            }
        }, 10000);
    }

    public boolean clearPosterScreen() {
        return mStartupScreenControl.hidePosterScreen();
    }

    public RemoteGuestureReceiver getRemoteGuestureReceiver() {
        return mRemoteGuestureReceiver;
    }
    private boolean mHasTitleBar;

    private void initialWithProductionMode() {
        if (mProductionMode.equals("game")) {
            homePageUrl = GAME_HOMEPAGE_URL;
            mHasTitleBar = false;
        } else {
            homePageUrl = BROWSER_HOMEPAGE_URL;
            mHasTitleBar = true;
        }
        mLatestUrl = homePageUrl;
        mLastUrl = homePageUrl;
    }
    private boolean mNeedsAddressBar;
    private String mDeviceName;
    private String mAutoUpdatePath;

    private void reInitialProductionModeByConfig() {
        ReleaseTvConfig tv_config = ReleaseTvConfig.getConfig(this);
        mProductionMode = tv_config.mProductionMode;
        homePageUrl = tv_config.mHomePageUrl;
        mDeviceName = tv_config.mDeviceName;
        mAutoUpdatePath = tv_config.mAutoUpdatePath;
        mHasTitleBar = tv_config.mHasTitleBar;
        mNeedsAddressBar = tv_config.mNeedsAddressBar;
        mTitle = tv_config.mTitle;
        mShowMenuBtn = tv_config.mShowMenuBtn;
        mShowHelpBtn = tv_config.mShowHelpBtn;
        mTitleFontSize = tv_config.mTitleFontSize;
        mSystemJsLocation = tv_config.mSystemJsLocation;
        mMoretvDownloadUrl = tv_config.mMoretvDownloadUrl;
    }

    public SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialWithProductionMode();

        // As started by intent though client webpage, if so.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Log.d("ContentShellActivityR", "amy: action=" + action + ",type=" + type);

        gametype =  intent.getStringExtra("TYPE");
        String game =  intent.getStringExtra("GAME");
        Log.d("ContentShellActivityR", "bob: game=" + game + ", type = " + gametype +  ",  intent = " + intent.toString());
        if (action != null && action.equals("android.intent.action.VIEW")) {
            mStartupUrl = getUrlFromIntent(intent);
            Log.d("ContentShellActivityR", "amy: url received is:" + mStartupUrl);
        }

        if (gametype != null && gametype.equals("html5")) {
            mStartupUrl = game;
            Log.d("ContentShellActivityR", "bob: mStartupUrl = " + mStartupUrl);
        }

        if (gametype != null && gametype.equals("native")) {
            Log.d("ContentShellActivityR", "bob: TRANSMENSION NATIVE GAME HAS STARTED");
            // Launch the native game launcher
            try {
                JSONObject data_obj = new JSONObject(game);
                Intent nativeIntent = new Intent(mActivity, GameLauncher.class);
                nativeIntent.putExtra("packageName", data_obj.getString("packageName"));
                nativeIntent.putExtra("gameName", data_obj.getString("gameName"));
                nativeIntent.putExtra("controllerUrl", data_obj.getString("controllerUrl"));
                nativeIntent.putExtra("seldanixVersion", CurrentVersion.getVerName(this));

                mActivity.startActivity(nativeIntent);
                Log.d("ContentShellActivityR", "bob: TRANSMENSION NATIVE GAME HAS STARTED");
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        mSavedInstanceState = savedInstanceState;

        setContentView(R.layout.content_shell_activity);

        reInitialProductionModeByConfig();

        mDialogTouchEventProxy = new DialogTouchEventProxy(this);

        ImageResourceManager.initial(this, mMainThreadHandler);
        mImageResourceManager = ImageResourceManager.getInstance();

        // Show the entrance cover
        mStartupScreenControl = new StartupScreenControl(this, mImageResourceManager);
        mStartupScreenControl.showEnterCover();

        // The video view layer is only available after setContentView(), so the screen is
        // measured here.
        FrameLayout video_view_layer = (FrameLayout) findViewById(R.id.contentview_video_layer);
        SystemInfo.measureScreen(this, video_view_layer);

        // Prepare assets
        LoadAssets();
        // End preparing assets

        ApplicationInfo app_info = null;
        try {
            app_info = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ContentShellActivityR", "onCreate(): NameNotFoundException");
            return;
        }

        Bundle bundle = app_info.metaData;
        String seldanix_tv_content_id = bundle.getString("SeldaNixContentId");
        String control_page_url = bundle.getString("ControlPageUrlInPhone");
        String control_page_vername = bundle.getString("ControlPageVerName");
        SeldaNixTvBridgeClient.ControlPageSetting control_page_setting =
                new SeldaNixTvBridgeClient.ControlPageSetting(control_page_url, control_page_vername);
        mSeldaNixTvBridgeClient = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(
                this, seldanix_tv_content_id, control_page_setting,
                mSeldaNixTvBridgeClientInitedCallback);
        mSeldaNixTvBridgeClient.disableAutoConnectToService();
        mWaitingAnimationView = (LinearLayout) findViewById(R.id.common_loading_anim_view);
        mWaitingAnimationView.setVisibility(View.GONE);

        mWaitingCircleView = (ProgressBar) findViewById(R.id.loading_circle_large);
        mWaitingCircleViewSmall = (ProgressBar) findViewById(R.id.loading_circle_small);
        hideCircleAnimView();
        LoadDebugConfig();
        startAdotSdk();
    }

    private void startAdotSdk() {
        Intent intent_adot = new Intent();
        intent_adot.setAction("com.rockitv.action.START_SDK");
        sendBroadcast(intent_adot);
    }

    private void doInternalCreate(final Bundle savedInstanceState) {
        Log.i("ContentShellActivityR", " ActiveLifeCycle onCreate");

        mActivityLifeCycleListener = new ActivityLifeCycleListener(this);
        mActivityLifeCycleListener.OnCreate(savedInstanceState);

        InitScreenInfo();
        mVideoParser = new VideoParserProxy(this);
        mVideoParser.init();
        mVideoParser.registerPlayerControlClient(this);

        if (!CommandLine.isInitialized()) {
            CommandLine.initFromFile("/data/local/tmp/content-shell-command-line");
            String[] commandLineParams = getCommandLineParamsFromIntent(getIntent());
            if (commandLineParams != null) {
                CommandLine.getInstance().appendSwitchesAndArguments(commandLineParams);
            }
        }

        // Load startup parameters
        LoadStartupParameter();
        waitForDebuggerIfNeeded();
        DeviceUtils.addDeviceSpecificUserAgentSwitch(this);
        try {
            String library_fullpath = "/data/data/" + this.getPackageName() + "/" +
                    "lib/libcontent_shell_content_view.so";
            LibraryLoader.librariesFullPath = new String[]{library_fullpath};
            LibraryLoader.ensureInitialized();
        } catch (ProcessInitException e) {
            Log.e("ContentShellActivityR", "ContentView initialization failed.", e);
            // Since ContentView cannot be used, exit.
            finish();
            return;
        }

        mContentViewProxy = new ContentViewProxy(this);
        mCastLinker = new CastLinker(this);
        mCastLinkerSocketDReceiver = new CastLinkerSocketDReceiver(this);
        mContentShellJavascriptBridge = new ContentShellJavascriptBridge(this, this);
        mContentShellJavascriptBridge.SetJavaScriptStateStorage(
                mActivityLifeCycleListener.GetJavaScriptStateStorage());
        mRemoteCookieDReceiver = new RemoteCookieDReceiver(this, mCastLinkerSocketDReceiver);
        mCookiePort = new CookiePort(this);
        mCookiePort.SetCookieChannel(mRemoteCookieDReceiver);
        mOpenPhoneControlPage = new OpenPhoneControlPage(this, mSeldaNixTvBridgeClient);
        mDownloadManager = new DownloadManager(this, mContentViewProxy);
        mTVScreenshotReceiverPin = new ScreenshotReceiverPin(this);

        NavigationDelegate.setDelegate(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        FrameLayout content_view_container = (FrameLayout) findViewById(R.id.content_view_container);
        FrameLayout content_whole_layout = (FrameLayout) inflater.inflate(
                R.layout.content_view, null);
        content_view_container.addView(content_whole_layout,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

        // Create the titlebar
        FrameLayout title_bar_container = (FrameLayout) findViewById(R.id.title_bar_container);
        mTitleBar = (TitleBar) inflater.inflate(R.layout.content_title_bar, null);
        if (mScreenWidth / mDpiScale > 1900) {
            if (mDeviceName.equals("lenovo")) {
                mTitleBar = (TitleBar) inflater.inflate(R.layout.content_title_bar_lenovo_1080p, null);
            } else {
                mTitleBar = (TitleBar) inflater.inflate(R.layout.content_title_bar_1080p, null);
            }
        } else if (mScreenWidth / mDpiScale < 1000) {
            mTitleBar = (TitleBar) inflater.inflate(R.layout.content_title_bar_960, null);
        }
        title_bar_container.addView(mTitleBar,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 16f));
        mTitleBar.initial(this);
        mUrl = (EditText) findViewById(R.id.url_search_id);

        if (!mTitle.isEmpty()) {
            mTitleBar.setTitle(mTitle);
        }

        if (!mShowMenuBtn) {
            mTitleBar.hideMenuButton();
        }

        if (!mShowHelpBtn) {
            mTitleBar.hideHelpButton();
        }

        if (mTitleFontSize != 0) {
            mTitleBar.setTitleFontSize(mTitleFontSize);
        }

        if (mHasTitleBar) {
            if (mNeedsAddressBar) {
                mTitleBar.showAddressBar();
            } else {
                mTitleBar.hideAddressBar();
            }
        }

        mShellManager = (ShellManager) content_whole_layout.findViewById(R.id.shell_manager);
        mShellManager.installContentViewProxy(mContentViewProxy);
        mWindowAndroid = new WindowAndroid(this);
        mWindowAndroid.restoreInstanceState(savedInstanceState);
        mShellManager.setWindow(mWindowAndroid);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout float_view_container = (FrameLayout) findViewById(R.id.over_layer);
        FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mImeHintView = new ImeView(this, this, float_view_container);
        mMousePointerView = new MousePointerView(this, this);

        mClipRectView = new ClipRectView(this);
        if (float_view_container != null)
            float_view_container.addView(mClipRectView, layout_params);

        mClipRectView.setVisibility(View.INVISIBLE);

        mJsDialog = JsDialog.creatSystemDialog(this);
        mJsDialog.setContentViewProxy(mContentViewProxy);

        String startupUrl = getUrlFromIntent(getIntent());

        if (!TextUtils.isEmpty(startupUrl)) {
            mShellManager.setStartupUrl(Shell.sanitizeUrl(startupUrl));
        }

        if (CommandLine.getInstance().hasSwitch("dump-render-tree")) {
            if (BrowserStartupController.get(this).
                startBrowserProcessesSync(9))
                finishInitialization(savedInstanceState);
            else
                initializationFailed();
        } else {
            BrowserStartupController.get(this).
                startBrowserProcessesAsync(new BrowserStartupController.StartupCallback() {
                @Override
                public void onSuccess(boolean alreadyStarted) {
                    finishInitialization(savedInstanceState);
                }

                @Override
                public void onFailure() {
                    initializationFailed();
                }
            });
        }
        if (null == mDeviceUuid) {
            mDeviceUuid = new DeviceUuidFactory(this);
        }

        mLaunchDate = new Date(System.currentTimeMillis());
        setupMenuLayout();
        InitTouchPointAnimation();

        updateTimeDisplay();
        if (!mHasTitleBar) {
            configureNoTitleBar();
        }

        mNativeImeVisibleSensor = new NativeImeVisibleSensor(content_view_container);

        mMediaPlayerImplSeldanix = new MediaPlayerImplSeldanixProxy(getApplicationContext());
        mMediaPlayerImplSeldanix.registerPlayerControlClient(this);

        mUtilsImplSeldanix = new UtilsImplSeldanixProxy(getApplicationContext());
        mUtilsImplSeldanix.registerUtilsClient(this);

        mJavaScripCore = new JavaScriptCoreProxy(this);
        mJavaScripCore.init(getApplicationContext(), mUtilsImplSeldanix, mMediaPlayerImplSeldanix);

        Log.w("ContentShellActivity", "==>CarlDebug: OnCreate Done ");

        // Initialize SeldanixPayManager
        mPaymentManager = new SeldanixPaymentManager(mActivity.getApplicationContext());
        mPaymentManager.setMessageHandler(mHandler);

        mInstrumentationThread = new HandlerThread("Instrumentation_working");
        mInstrumentationThread.start();
        mInstrumentationHandler = new Handler(mInstrumentationThread.getLooper());
        mInstrumentation = new Instrumentation();
    }
}

/*
 * Runs the TV receiver's browser shell in stages. onCreate shows the startup cover, reads the
 * release config and starts asset extraction. Only after onExtractDone reports success do
 * doInternalCreate (native library, content view, title bar, menu, receivers) and doInternalResume
 * (broadcast receivers) run, and finishInitialization follows once the browser process has
 * started. Until mAssetExtractDone is set, key, touch and generic motion input is swallowed. Every
 * navigation reloads the shell page with the target as its target_url query, and OnIframeUrlChange
 * records the latest and previous URLs that the nav methods consult. Work arriving from other
 * threads and proxies reaches the main thread as mMainThreadHandler messages 3 to 7, and page
 * features are driven by evaluating JavaScript against fixed element names such as
 * iframe_page_cast_.
 */
package org.chromium.caster_receiver_apk;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import cn.seldanix.customDialog.CustomDialog;
import cn.seldanix.process_utils.ReleaseTvConfig;
import com.seldanix.moretvadapterProxy.MediaPlayerImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.UtilsImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.VideoParserProxy;
import com.seldanix.service_client.SeldaNixTvBridgeClient;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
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
import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;
import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import cn.seldanix.process_utils.ImageResourceManager;
import cn.seldanix.process_utils.SystemInfo;
import com.seldanix.moretvadapterProxy.JavaScriptCoreProxy;
import com.trans.gamelauncher.GameLauncher;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.chromium.content.app.LibraryLoader;
import org.chromium.content.browser.BrowserStartupController;
import org.chromium.content.browser.CastLinker;
import org.chromium.content.browser.CastLinkerSocketDReceiver;
import org.chromium.content.browser.CurrentVersion;
import org.chromium.content.browser.DeviceUtils;
import org.chromium.content.browser.DeviceUuidFactory;
import org.chromium.content.browser.DialogTouchEventProxy;
import org.chromium.content.browser.RemoteCookieDReceiver;
import org.chromium.content.common.ProcessInitException;
import org.chromium.content_shell.JsDialog;
import org.chromium.content_shell.Shell;
import org.chromium.content_shell.ShellManager;
import org.chromium.net.CookiePort;
import org.chromium.ui.WindowAndroid;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Debug;
import android.view.ViewGroup;
import cn.seldanix.process_utils.ConfigurableResourceUpdate;
import com.flurry.android.FlurryAgent;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import org.chromium.content.browser.ActivityContentVideoViewClient;
import org.chromium.content.browser.BrowserInterface;
import org.chromium.content.browser.ContentVideoViewClient;
import org.chromium.content.browser.ContentViewClient;
import org.chromium.content.browser.NewPageSensorReceiver;
import org.chromium.content.browser.RemoteGuestureDReceiver;
import org.chromium.content.browser.RemoteJavascriptReceiver;
import org.chromium.content.browser.RemoteJsonReceiver;
import org.chromium.content.browser.RemoteLocalResourceReceiver;
import org.chromium.content.browser.RemoteVideoControlReceiver;
import org.chromium.content.browser.StatusSyncReceiver;
import org.chromium.content.browser.service_common.LinkerControl;
import android.content.BroadcastReceiver;
import android.widget.Button;
import org.chromium.base.MemoryPressureListener;
import org.chromium.content.browser.ContentView;
import org.chromium.content.browser.TracingIntentHandler;
import android.graphics.drawable.AnimationDrawable;
import com.seldanix.service_client.ImeReceiverPin;
import android.app.ActivityManager;
import android.provider.Settings;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import cn.seldanix.cocos2dxgame.Cocos2dxGameActivity;
import com.ci123.nbg.baobeimaotv.Baobeimaotv;
import java.io.BufferedInputStream;
import org.apache.http.util.ByteArrayBuffer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Activity for managing the Content Shell.
 */
public class ContentShellActivity extends Activity implements
        ShellLoadingCoverClient, ContentVideoViewAssistant,
        CommonFunc.OnCommonFuncListener, NetSpeed.OnNetSpeedRefreshListener,
        RemoteGuestureReceiver.OnRemoteGestureListener, AssetsFileExtractor.extractorListener,
        RemoteGuestureReceiver.KeyboardDelegate, NavigationDelegate.navigationOp,
        MediaPlayerImplSeldanixProxy.MoreTvPlayerControl, UtilsImplSeldanixProxy.UtilsFeedbackChannel,
        VideoParserProxy.VideoCrackerControl {

    /**
     * Filled by InitScreenInfo from the display metrics. Several layout choices compare
     * mScreenWidth / mDpiScale, which is the width in dp, with thresholds such as 1000, 1280 and
     * 1900.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private float mDpiScale;
    /**
     * 40 dp converted to pixels and rounded. tapOnShellPosition adds it to a y coordinate to turn
     * shell coordinates into screen coordinates.
     */
    private int mTopBarHeight;
    /**
     * Default value until reInitialProductionModeByConfig replaces it from the release config. The
     * only special value tested in this class is "game".
     */
    private String mProductionMode = "browser";

    /**
     * The shell page that every tab is loaded through. LoadStartupParameter sets it to the
     * extracted my_app.html or to mSystemJsLocation, and launchNewTab prefixes targets with it.
     */
    private String mIFrameShellUrl;

    /**
     * An empty value means the bundled page files are extracted and the local my_app.html is used.
     * Otherwise the value itself is the shell page and no named files are extracted.
     */
    private String mSystemJsLocation;
    /**
     * Target taken from a VIEW intent or an html5 game extra. When it is not empty, it is appended
     * as the target_url of the start URL.
     */
    private String mStartupUrl = "";

    private String homePageUrl;
    /**
     * The main iframe's latest URL, updated by OnIframeUrlChange. The nav methods test whether it
     * contains homePageUrl to decide whether the user is on the home page.
     */
    private String mLatestUrl;
    /**
     * The last non-home URL and the tab setting it was opened with. navGoForward uses both to
     * return from the home page.
     */
    private String mUrlBeforeBackHome;
    private String mTabSettingBeforeBackHome;
    private ContentViewProxy mContentViewProxy;
    private Instrumentation mInstrumentation;
    private MenuLayoutView mMenuLayout;
    private StartupScreenControl mStartupScreenControl;
    private TitleBar mTitleBar;
    private UserLog mUserLog;
    private Bundle mSavedInstanceState;
    private boolean mIsVideoBuffering;
    /**
     * Key codes the page asked to receive. dispatchKeyEvent forwards matching keys to the page's
     * oncatchedkeyevent. The list is cleared when a new tab launches or the main iframe changes
     * URL.
     */
    private List<Integer> mJavascriptCatchedKey = new ArrayList<Integer>();
    /**
     * The network type ("wifi", "ethernet" or empty) and link status ("1" connected, "0" no link,
     * "2" link without internet) that reportNetworkTypeStatus sends to the page.
     */
    private String mLinkTypeName;
    private String mLinkstatus;

    /**
     * Created with no looper argument while the activity is constructed on the main thread. Every
     * message and runnable posted to it therefore runs on the main thread.
     */
    private android.os.Handler mMainThreadHandler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            handleMainThreadMessage(msg);
        }
    };

    private RemoteGuestureReceiver mRemoteGuestureReceiver;

    private boolean mIsActivityReady = false;

    /**
     * Gate for most of the class. It is set only when asset extraction succeeds. Until then input
     * is swallowed, and pause, resume, restart and save-state skip the internal objects, which do
     * not exist yet.
     */
    private boolean mAssetExtractDone = false;
    /**
     * Set in onPause and cleared in onResume. Synthetic input queued on the instrumentation thread
     * checks it when it runs, and onExtractDone uses it to choose between finishing setup and
     * exiting.
     */
    private boolean mActivityIsPaused  = false;
    private boolean mShutdownWhenPaused;
    /**
     * True for 3 seconds after startingMoretv. If onPause comes within that window, the game_start
     * preference is written, unless keep-alive was requested.
     */
    private boolean mPrepareToLaunchMoretvController = false;
    /**
     * Either flag stops onSaveInstanceStateDone from shutting down. onResume resets both, so each
     * covers only one pause.
     */
    private boolean mHasPopupChildActivity = false;

    private boolean mNeedKeepAlive = false;


    /**
     * Process-wide holder for a CursorService reference, created on first use by
     * getSingletonGlobalHandlers.
     */
    public static class GlobalHandlers{
        public CursorService mCursorService = null;
    }

    private static GlobalHandlers mGlobalHandlers = null;

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onExtractDone(boolean is_success) {
        // Callback from AssetsFileExtractor. On failure the process is ended through exitSeldanix
        // instead of continuing with setup.
        if (!is_success) {
            Log.e("ContentShellActivityR", "onExtractDone(): extract assets failed");
            exitSeldanix();
            return;
        }

        // The ad screen is prepared only when isNewAssets() reports false for this extraction.
        if(!mAssetsFileExtractor.isNewAssets()) {
            mStartupScreenControl.startPrepareAdScreen();
        }

        mAssetExtractDone = true;
        // The state saved in onCreate is handed to the deferred create exactly once, and the field
        // is cleared.
        Bundle saved_instance_state = mSavedInstanceState;
        mSavedInstanceState = null;
        // If the activity was paused while extraction ran, the process exits instead of building
        // the page in the background. Otherwise create and then resume run now. This order is
        // required because doInternalResume uses the content view proxy that doInternalCreate
        // makes.
        if(mActivityIsPaused == false) {
            doInternalCreate(saved_instance_state);
            doInternalResume();
        } else {
            exitSeldanix();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void simulateKeyEvent(final KeyEvent event) {
        // Keys are injected from mInstrumentationHandler's thread because
        // Instrumentation.sendKeySync may not be called on the main thread. The pause flag is
        // checked when the runnable runs, so a key queued just before onPause is dropped.
        mInstrumentationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivityIsPaused == false) {
                    mInstrumentation.sendKeySync(event);
                }
            }
        });
    }

    @Override
    public void shutdownEvent() {
        exitSeldanix();
    }

    /*  navigator_operation (START)  */
    @Override
    public boolean navCanGoBack() {
        // Back is possible from any page whose URL does not contain homePageUrl. From such a page,
        // navGoBack falls back to the home page when the history is empty.
        return mLatestUrl.indexOf(homePageUrl) < 0;
    }
    @Override
    public boolean navCanGoForward() {
        // On the home page, forward means returning to the last non-home page, if one was
        // recorded. Elsewhere it follows the content view's history.
        if (mLatestUrl.indexOf(homePageUrl) >= 0) {
            return mUrlBeforeBackHome != null;
        } else {
            return mContentViewProxy.canGoForward();
        }
    }
    @Override
    public void navGoBack() {
        // On the home page itself nothing happens.
        if (mLatestUrl.indexOf(homePageUrl) < 0) {
            if (mContentViewProxy.canGoBack()) {
                mContentViewProxy.goBack();
            } else {
                navBackToHomePage();
            }
        }
    }

    @Override
    public void navGoForward() {
        if (mLatestUrl.indexOf(homePageUrl) >= 0) {
            if (mUrlBeforeBackHome != null) {
                // The earlier page is reopened as a new tab with its old tab setting, not through
                // browser history.
                launchNewTab(mUrlBeforeBackHome, mTabSettingBeforeBackHome);
            }
        } else if (mContentViewProxy.canGoForward()) {
            mContentViewProxy.goForward();
        }
    }

    @Override
    public void navBackToHomePage() {
        // This setting turns full-screen off and disables mouse mode. Because it has no
        // has_phone_control_page key, onTabSetting also resets the phone control page.
        launchNewTab(homePageUrl,
                "{\"full_screen_mode\":false,\"disable_mouse_mode\":true}");
    }

    @Override
    public void navToNewUrl(String url) {
        // A null tab setting shows the title bar, enables mouse mode and resets the phone control
        // page.
        launchNewTab(url, null);
    }
    /*  navigator_operation (END)  */

    public static GlobalHandlers getSingletonGlobalHandlers() {
        // Created on the first call and shared by every activity instance in the process.
        if (mGlobalHandlers == null) {
            mGlobalHandlers = new GlobalHandlers();
        }
        return mGlobalHandlers;
    }

    ///////////////////////////////////////////////////////////////////////////
    private void LoadStartupParameter() {
        try {
            // Builds the content shell command line in this order: the asset
            // startup_parameters.cfg, then --start-url for the shell page, then the optional extra
            // file, then a device-specific switch. The result is split on spaces and appended to
            // CommandLine.
            InputStream is = getAssets().open("startup_parameters.cfg");
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            while (true) {
                int read_char = is.read();
                if (read_char == -1) {
                    break;
                }

                // remove \r\n\t, make the string arguments valid.
                if (read_char == '\n' || read_char == '\t') {
                    // Example: the bytes "--a\r\n--b\t--c" become "--a --b --c". Each newline or
                    // tab becomes one space and each carriage return is dropped.
                    outStream.write(' ');
                } else if (read_char != '\r') {
                    outStream.write(read_char);
                }
            }
            is.close();

            // With no configured system JS location, the shell page is the extracted my_app.html
            // in the app's data directory.
            if (mSystemJsLocation.isEmpty()) {
                mIFrameShellUrl = "file:///data/data/" + getPackageName() + "/asset_res/my_app.html";
            } else {
                mIFrameShellUrl = mSystemJsLocation;
            }

            StringBuilder cfg_string_builder = new StringBuilder();
            cfg_string_builder.append(outStream.toString());
            cfg_string_builder.append(" --start-url=");
            cfg_string_builder.append(mIFrameShellUrl);
            // The startup target is appended as is, without URL encoding, as the target_url query
            // value of the start URL.
            if (!mStartupUrl.isEmpty()) {
                cfg_string_builder.append("?target_url=");
                cfg_string_builder.append(mStartupUrl);
            }

            // The extra file's content is wrapped in spaces so that its first and last switches
            // stay separate tokens after the split.
            String extra_parameter = LoadExtraStartupParameter();
            if (extra_parameter != null) {
                cfg_string_builder.append(" ");
                cfg_string_builder.append(extra_parameter);
                cfg_string_builder.append(" ");
            }

            // getDeviceName returns lower case, so this test matches the lower-case text anywhere
            // in the device name.
            if (getDeviceName().indexOf("lenovo") >= 0) {
                cfg_string_builder.append(" --disable-webaudio");
            }

            String all = cfg_string_builder.toString();
            // The extra file may still contain newlines, so they become spaces before the split.
            all = all.replaceAll("\n", " ");
            Log.w("ContentShellActivity", "==>DevDebug: all= " + all);

            // Consecutive spaces produce empty strings inside the array, and these are passed on
            // unchanged. Trailing empty strings are removed by split.
            String[] my_command_line = all.split(" ");
            CommandLine.getInstance().appendSwitchesAndArguments(my_command_line);
        } catch (IOException e) {
            Log.w("ContentShellActivity", "==>DevDebug:LoadStartupParameter IO error ");
        } catch (Exception e) {
            Log.e("ContentShellActivity", "==>DevDebug:LoadStartupParameter lang error ");
        }
    }

    private String LoadExtraStartupParameter() {
        // Reads the whole private file content_shell_param.txt in 1024-byte chunks, decoding each
        // chunk with the default charset. Returns null when the file cannot be opened or read, and
        // the caller then adds nothing.
        final int READ_BUFFER_SIZE = 1024;

        StringBuilder str_b = new StringBuilder();
        byte[] byte_buffer = new byte[READ_BUFFER_SIZE];

        try {
            final String EXTRA_PARAMETER_FILE_NAME = "content_shell_param.txt";
            FileInputStream fis = openFileInput(EXTRA_PARAMETER_FILE_NAME);
            while (true) {
                int read_bytes = fis.read(byte_buffer, 0, READ_BUFFER_SIZE);
                if (read_bytes <= 0) {
                    break;
                }

                String tmp_str = new String(byte_buffer, 0, read_bytes);
                str_b.append(tmp_str);
            }
            fis.close();
        } catch (IOException e) {
            Log.i("ContentShellActivityR", "LoadExtraStartupParameter(): no debug file");
            return null;
        }

        return str_b.toString();
    }

    private void LoadFile(String file_name){
        // Copies an asset to a private file of the same name. The inner loop fills each 1024-byte
        // buffer completely unless the stream ends, so only the last write can be short. Errors
        // are only logged.
        try {
            FileOutputStream fos = openFileOutput(file_name,Context.MODE_PRIVATE);
            InputStream is = getAssets().open(file_name);
            boolean end = false;
            while(end == false){
                byte[] b = new byte[1024];
                int len;
                int readbytes=0;
                while(readbytes<1024){
                    len = is.read(b, readbytes, 1024-readbytes);
                    if (len==-1){
                        end = true;
                        break;
                    } else {
                        readbytes += len;
                    }
                }
                fos.write(b, 0, readbytes);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            Log.w("ContentShellActivity", "==>DevDebug:LoadHomePage IO error ");
        } catch (Exception e) {
            Log.e("ContentShellActivity", "==>DevDebug:LoadHomePage lang error ");
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    private AssetsFileExtractor mAssetsFileExtractor;

    private void LoadAssets() {
        mAssetsFileExtractor = new AssetsFileExtractor(this, this);
        // The bundled page files and scripts are extracted only when no system JS location is
        // configured. Either way the result arrives through onExtractDone.
        if (mSystemJsLocation.isEmpty()) {
            mAssetsFileExtractor.extractFiles(
                    "my_app.html", "blank.html",
                    "my_app.js", "condition_timer.js", "console_log.js", "remote_api.js", "web_page_cast.js",
                    "bg_disconnected.jpg");
        } else {
            mAssetsFileExtractor.extractFiles();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    public void activePopupActivtiyFlag() {
        // Marks that a child activity is in front, so onSaveInstanceStateDone does not shut down.
        // onResume clears the flag.
        mHasPopupChildActivity = true;
    }

    public void keepAliveWhenPaused() {
        // Like the popup flag, this blocks shutdown for one pause. It also stops onPause from
        // writing the game_start preference.
        mNeedKeepAlive = true;
    }

    public void startingMoretv(String controller_url){
        // Tells the service the activity is switching and opens a 3-second window. A pause within
        // that window is treated as leaving for the controller. controller_url is only logged.
        Log.i("ContentShellActivityR", "moretv url=" + controller_url);
        mPrepareToLaunchMoretvController = true;
        mSeldaNixTvBridgeClient.indicateActivitySwitching();

        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPrepareToLaunchMoretvController = false;
            }
        }, 3000);
    }

    public void onSaveInstanceStateDone() {
        // Called from ActivityLifeCycleListener.OnSaveInstanceState while onSaveInstanceState
        // runs. Shutdown needs mShutdownWhenPaused, with neither a popup child nor a keep-alive
        // request.
        if (mShutdownWhenPaused && mHasPopupChildActivity==false && mNeedKeepAlive==false) {
            shutdownActivity();
        }
    }

    public void shutdownActivity() {
        Log.i("ContentShellActivityR", "shutdownActivity()");
        // Starts the soft exit: the exit log is sent, the server stops, and exitSeldanix is
        // scheduled after 3 seconds unless a resume cancels it.
        prepareToExit();
    }

    public void onCloseStartupScreen() {
        // Ends the startup phase. The poster is removed, the service is told the activity is
        // ready, and the remote input locked in finishInitialization is unlocked along with the
        // keyboard.
        mIsActivityReady = true;
        clearPosterScreen();
        mSeldaNixTvBridgeClient.notifyActivityReady();

        mRemoteGuestureReceiver.UnlockRemoteInput();
        // 解锁键盘
        lockKeyboard(false);
    }

    public void indicateSwitchToGameActivity() {
        Log.i("ContentShellActivityR", "indicateSwitchToGameActivity");

        // save in shared preference mem...
        SharedPreferences mPrefs = getSharedPreferences("startup_image", Context.MODE_PRIVATE);
        // The game_start flag goes into the startup_image preferences before switching. onPause
        // writes the same flag in the controller case.
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putInt("game_start", 1);
        mEditor.commit();

        mSeldaNixTvBridgeClient.indicateActivitySwitching();
    }

    public String getProductionMode() {
        return mProductionMode;
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    public UserLog getUserLogObject() {
        return mUserLog;
    }

    public StartupScreenControl getStartupScreenControl() {
        return mStartupScreenControl;
    }

    public void addJsCatchedKeyCode(int keyCode) {
        // Duplicates are kept. The scan in dispatchKeyEvent stops at the first match, so a
        // duplicate has no further effect.
        mJavascriptCatchedKey.add(Integer.valueOf(keyCode));
    }

    public void onJsPassthroughCatchedKeyCode(KeyEvent event) {
        // Passes a key straight to Activity.dispatchKeyEvent, which skips this class's own
        // filtering, menu and mouse-mode handling.
        super.dispatchKeyEvent(event);
    }

    private void clearAllJsCatchedKeyCode() {
        mJavascriptCatchedKey.clear();
    }

    // 更新页面监控悬浮框网速值
    private String mNetSpeedValue;

    /**
     * Handler on the Instrumentation_working thread. It stays null until the end of
     * doInternalCreate, and tapOnPosition and simulateKeyEvent post to it.
     */
    private Handler mInstrumentationHandler = null;
    public SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;

    // handler messages from mMainThreadHandler in main thread.
    private void handleMainThreadMessage(Message handler_msg) {
        // peekData may return null. Only cases 3, 6 and 7 read the data, and their senders always
        // attach it.
        Bundle data_obj = handler_msg.peekData();
        switch (handler_msg.what) {
            case 3: // net speed refreshed
                // 如果是游戏模式就不需要显示悬浮框了
                if (!ReleaseTvConfig.getConfig(this).mProductionMode
                        .equals("game")) {
                    TextView tv_speed_view = (TextView) findViewById(R.id.text_net_speed);
                    tv_speed_view.setVisibility(View.VISIBLE);
                    float speed = data_obj.getFloat("speed");
                    DecimalFormat df_M = new DecimalFormat("###0.0");
                    DecimalFormat df_K = new DecimalFormat("###0");
                    // Speed is in K/s. Below 1024 it is shown as whole K/s, otherwise as M/s with
                    // one decimal. Example: 850.6 shows "851K/s", and 2560 becomes 2560 / 1024 =
                    // 2.5, shown as "2.5M/s".
                    if (speed < 1024) {
                        mNetSpeedValue = df_K.format(speed) + "K/s";
                    } else {
                        mNetSpeedValue = df_M.format(speed / 1024f) + "M/s";
                    }
                    tv_speed_view.setText(mNetSpeedValue);
                    // While a video buffers, the same speed text is also shown under the loading
                    // circle.
                    if (mIsVideoBuffering) {
                        setTextForCircleAnim(mNetSpeedValue);
                    }
                }
                break;
            case 4: // give focus to the title bar
                mTitleBar.getFocusForTitleBar();
                break;
            // Sent by testInternetInThread when the reachability check fails.
            case 5: { // network is disconnected
                Toast.makeText(this,
                        getResources().getString(R.string.TVnetworkanomalies),
                        Toast.LENGTH_LONG).show();
                hideCircleAnimView();
                showNetworkConfigDialog();

                // Switches the page background to the extracted disconnected image.
                // ensuredEvalScript retries until the page's system script is ready.
                String js_code = "iframe_page_cast_" + ".style.backgroundImage=\"url(bg_disconnected.jpg)\"";
                Log.i("ContentShellActivityR", "ensuredEvalScript NetworkChangeReceiver js_code=" + js_code);
                ensuredEvalScript(js_code, 0);

                // Another check is started, so this case and the retest repeat until a check
                // succeeds, with a toast each round.
                testInternetInThread();
                // Status "2" marks a link that is up without internet access, as distinct from "0"
                // for no link.
                mLinkstatus = "2";
                reportNetworkTypeStatus(mLinkstatus, mLinkTypeName);
            }
            break;
            case 6: { // application control command
                // Message 6 comes from dispatchMoreTvUtilsCommand, so utils commands are always
                // handled on the main thread.
                String utils_cmd = data_obj.getString("cmd");
                handleMoreTVUtilsCommand(utils_cmd);
            }
            break;

            case 7: { // native player control command
                // Message 7 comes from dispatchMoreTvPlayerControlCommand, which the video parser
                // calls, so player commands are handled on the main thread.
                String control_cmd = data_obj.getString("cmd");
                handleMoreTVPlayerControlCommand(control_cmd);
            }
            break;

            default:
                break;
        }
    }

    public void launchTVApp(final String app) {
        Log.d("ContentShellActivityR", "dev:launch local platform remote control");
        // If the package has a launch intent it is started. Otherwise a dialog offers to open a
        // download link in a viewer, and such a link exists for two package names only.
        Intent intent = getPackageManager().getLaunchIntentForPackage(app);
        if (intent != null) {

            startActivity(intent);
        } else {
            DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {

                    Uri uri = null;
                    if (app.equals("com.trans.gamehall")) {
                        uri = Uri.parse("http://203.0.113.10/Release/AndroidGameHall-debug-unaligned.apk");
                    }
                    if (app.equals("com.skyworth.gamecenter")) {
                        uri = Uri.parse("http://203.0.113.10/Release/HealthCampaignPlatformTVOS.apk");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // ActivityNotFoundException is ignored, so with no viewer installed the dialog
                    // simply closes.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {

                    }
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener neg_listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            };

            // Only one download dialog is kept; the previous one is dismissed before the field is
            // replaced.
            if (downloadDialog != null)
                downloadDialog.dismiss();
            downloadDialog = CustomDialog.CreateDialog(ContentShellActivity.this,
                    getResources().getString(R.string.TVappdownload),
                    getResources().getString(R.string.TVappdownloadsure),
                    getResources().getString(R.string.TVappdownloadconfirm),
                    getResources().getString(R.string.TVappdownloadcancel),
                    pos_listener, neg_listener);
            downloadDialog.show();
        }
    }

    private Dialog downloadDialog;

    private void InitScreenInfo() {
        // Called early in doInternalCreate, before the title bar and menu layouts are chosen,
        // because both compare the width in dp.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mDpiScale = dm.density;

        // Example at density 2.0: 40 * 2.0 + 0.5 = 80.5, truncated to 80 px. The + 0.5 rounds
        // instead of truncating.
        final float ANDROID_WINDOW_TITLE_BAR_DP = 40.0f;
        mTopBarHeight = (int) (ANDROID_WINDOW_TITLE_BAR_DP * mDpiScale + 0.5f);
    }

    /// wave effect start
    private ImageView mTouchWaveView;
    private AnimationSet mTouchPointAnimation;

    private void InitTouchPointAnimation() {
        // The ripple grows from 20% to full size about its centre while fading from opaque to
        // clear, both over 400 ms.
        final float START_SIZE = 0.2f;
        final float END_SIZE = 1.0f;
        ScaleAnimation scale_animate = new ScaleAnimation(
                START_SIZE, END_SIZE,
                START_SIZE, END_SIZE,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        final int SCALE_DURATION = 400;
        scale_animate.setDuration(SCALE_DURATION);

        final float START_ALPHA = 1.0f;
        final float END_ALPHA = 0.0f;
        AlphaAnimation alpha_animatin = new AlphaAnimation(
                START_ALPHA, END_ALPHA
        );
        alpha_animatin.setDuration(SCALE_DURATION);

        // Needs over_layer from setContentView. The ripple view is 100 dp square and starts
        // invisible.
        FrameLayout over_layer = (FrameLayout) findViewById(R.id.over_layer);
        mTouchWaveView = new ImageView(this);
        mTouchWaveView.setScaleType(ImageView.ScaleType.FIT_XY);
        mTouchWaveView.setImageResource(R.drawable.click_wave);
        over_layer.addView(mTouchWaveView,
                new android.widget.FrameLayout.LayoutParams((int) (mDpiScale * 100), (int)(mDpiScale * 100)));
        mTouchWaveView.setVisibility(View.INVISIBLE);

        // true makes both animations share the set's interpolator, so scale and fade progress
        // together.
        mTouchPointAnimation = new AnimationSet(true);
        mTouchPointAnimation.addAnimation(scale_animate);
        mTouchPointAnimation.addAnimation(alpha_animatin);
        // The listener shows the view only while the animation runs, so the ripple disappears when
        // it ends.
        mTouchPointAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTouchWaveView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTouchWaveView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void startTouchPointAnimation(int x, int y) {
        // The view is positioned with layout() centred on (x, y). Example at density 1.5: the side
        // is 150 px, so a tap at (400, 300) uses the box from 325 to 475 by 225 to 375.
        int animation_view_h = (int) (100.0f * mDpiScale);
        int animation_view_w = animation_view_h;
        mTouchWaveView.layout(
                x - animation_view_w/2,
                y - animation_view_h/2,
                x + animation_view_w/2,
                y + animation_view_h/2
        );
        mTouchWaveView.startAnimation(mTouchPointAnimation);
    }
    public void dismissTouchPointAnimation(){
        mTouchWaveView.clearAnimation();
        mTouchWaveView.setVisibility(View.INVISIBLE);
    }

    /// wave effect end

    private void hideMenuWhenUserClickElseWhere(int x, int y) {
        // The menu hides only when it is visible without the address bar and the point lies
        // outside both the menu button and the menu content. The bounds are strict, so a point
        // exactly on an edge counts as outside.
        if (mMenuLayout.isMenuVisible() && !mMenuLayout.isAddressBarVisible()) {
            float px = x, py = y;
            View v = findViewById(R.id.menu_id);
            float mx1 = v.getX();
            float my1 = v.getY();
            float mx2 = mx1 + v.getWidth();
            float my2 = my1 + v.getHeight();
            if (px > mx1 && px < mx2 && py > my1 && py < my2) {
            } else {
                View v1 = findViewById(R.id.menu_layout_content);
                float mx11 = v1.getX();
                float my11 = v1.getY();
                float mx21 = mx11 + v1.getWidth();
                float my21 = my11 + v1.getHeight();
                if (px > mx11 && px < mx21 && py > my11 && py < my21) {
                } else {
                    mMenuLayout.hide();
                }
            }
        }
    }

    public void tapOnPosition(final int x_px, final int y_px) {
        // The menu check runs on the caller's thread, before the tap is queued on the
        // instrumentation thread.
        hideMenuWhenUserClickElseWhere(x_px, y_px);
        mInstrumentationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivityIsPaused == false) {
                    // The down time is set 50 ms in the past and the up event 50 ms after it. The
                    // up therefore carries the current uptime, and the tap lasts 50 ms.
                    long current_time = SystemClock.uptimeMillis() - 50;
                    MotionEvent downEvent = MotionEvent.obtain(current_time,
                            current_time, MotionEvent.ACTION_DOWN, x_px,
                            y_px, 0);
                    MotionEvent upEvent = MotionEvent.obtain(
                            current_time, current_time + 50,
                            MotionEvent.ACTION_UP, x_px, y_px, 0);
                    // sendPointerSync waits until each event is handled, which is why this runs on
                    // the instrumentation thread rather than the main one.
                    mInstrumentation.sendPointerSync(downEvent);
                    mInstrumentation.sendPointerSync(upEvent);
                    // Recycling returns the events to the pool after both are sent; they must not
                    // be used afterward.
                    downEvent.recycle();
                    upEvent.recycle();
                }
            }
        });
    }

    public void tapOnShellPosition(int x_px, int y_px){
        // Shell coordinates leave out the 40 dp bar, so its height is added. Example: with an 80
        // px bar, (100, 50) becomes (100, 130).
        tapOnPosition(x_px, y_px + mTopBarHeight);
    }
    /**
     * Fallback home pages chosen by production mode. reInitialProductionModeByConfig later
     * replaces homePageUrl with the configured one.
     */
    private static String GAME_HOMEPAGE_URL = "http://api.castreceiver.example/portal/htmlGame_v1.1/home.html";
    private static String BROWSER_HOMEPAGE_URL = "http://api.castreceiver.example/portal/htmlv1.1/home.html";
    private ShellManager mShellManager;
    private WindowAndroid mWindowAndroid;
    private CastLinker mCastLinker;
    private CastLinkerSocketDReceiver mCastLinkerSocketDReceiver;
    private Activity mActivity = this;
    private EditText mUrl;
    private RemoteCookieDReceiver mRemoteCookieDReceiver;
    private MousePointerView mMousePointerView;
    private CookiePort mCookiePort;
    private ImeView mImeHintView;
    private NativeImeVisibleSensor mNativeImeVisibleSensor;
    private OpenPhoneControlPage mOpenPhoneControlPage;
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
    private Date mLaunchDate;
    private ScreenshotReceiverPin mTVScreenshotReceiverPin;
    private LinearLayout mWaitingAnimationView;
    private ProgressBar mWaitingCircleView;
    private ProgressBar mWaitingCircleViewSmall;
    private SeldanixPaymentManager mPaymentManager;
    private String gametype;
    private HandlerThread mInstrumentationThread;
    private String mMoretvDownloadUrl;
    /**
     * Kept in a field here. The bridge clears its own reference after running it once.
     */
    private Runnable mSeldaNixTvBridgeClientInitedCallback;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;

    public void constructSwipeEvent(int x_px, int y_px, boolean right) {
        // Builds a 150 ms horizontal swipe: a down at (x, y), then two moves and an up at x +
        // delta, 50 ms apart, ending at the current uptime. true gives delta +100 (finger moves
        // right), and false gives -100.
        long current_time = SystemClock.uptimeMillis() - 150;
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
        // The events go through this activity's dispatchTouchEvent, so the poster, dialog and menu
        // checks apply to them too.
        dispatchTouchEvent(down_event);
        dispatchTouchEvent(move_event_1);
        dispatchTouchEvent(move_event_2);
        dispatchTouchEvent(up_event);
        down_event.recycle();
        move_event_1.recycle();
        move_event_2.recycle();
        up_event.recycle();
    }
    public String mTitle;

    @SuppressLint("DefaultLocale")
    public String getDeviceName() {
        // Falls back from BRAND to MANUFACTURER and from MODEL to DEVICE when a value is null,
        // empty or "unknown".
        String manufacturer = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        if (manufacturer == null || manufacturer.isEmpty() || manufacturer.equals("unknown")) {
            manufacturer = android.os.Build.MANUFACTURER;
        }
        if (model == null || model.isEmpty() || model.equals("unknown")) {
            model = android.os.Build.DEVICE;
        }
        String result;
        // The configured mDeviceName wins unless the real brand-model text contains it or it is
        // "unknown". Example: brand "Acme", model "Box1" and a configured "acme" give "acme-box1",
        // while a configured "other" gives "other". mDeviceName must already be loaded from the
        // config.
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
        // Only the phone id is displayed in the text view.
        TextView phone_id_view = (TextView) findViewById(R.id.text_phone_id);
        phone_id_view.setText(phone_id);
    }

    private void updateTimeDisplay() {
        // Shows HH:mm and reposts itself on the main handler every 10 seconds, so the clock can
        // lag the minute change by up to about 10 seconds.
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
        // The input dispatchers use the return value: true means this event only dismissed the
        // poster and is not dispatched further.
        return mStartupScreenControl.hidePosterScreen();
    }

    public RemoteGuestureReceiver getRemoteGuestureReceiver() {
        return mRemoteGuestureReceiver;
    }
    private boolean mHasTitleBar;

    private void initialWithProductionMode() {
        // Runs first in onCreate so that the URL fields are set before anything reads them.
        // mProductionMode still holds its default "browser" at this point, so the browser home
        // page is chosen.
        if (mProductionMode.equals("game")) {
            homePageUrl = GAME_HOMEPAGE_URL;
            mHasTitleBar = false;
        } else {
            homePageUrl = BROWSER_HOMEPAGE_URL;
            mHasTitleBar = true;
        }
        // Both URL trackers start at this home page. reInitialProductionModeByConfig later changes
        // homePageUrl but not these two.
        mLatestUrl = homePageUrl;
        mLastUrl = homePageUrl;
    }
    private boolean mNeedsAddressBar;
    private String mDeviceName;
    private String mAutoUpdatePath;

    private void reInitialProductionModeByConfig() {
        // Copies the release config into fields. Must run before LoadAssets and
        // LoadStartupParameter, which read mSystemJsLocation and mDeviceName.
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
        // The game base URL. gotoDownloadPage prefixes it to package paths.
        mServerURL = tv_config.mGameBaseUrl;
    }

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
        // A VIEW intent supplies the startup URL through its data string.
        if (action != null && action.equals("android.intent.action.VIEW")) {
            mStartupUrl = getUrlFromIntent(intent);
            Log.d("ContentShellActivityR", "amy: url received is:" + mStartupUrl);
        }

        // An html5 game replaces that URL with its GAME extra.
        if (gametype != null && gametype.equals("html5")) {
            mStartupUrl = game;
            Log.d("ContentShellActivityR", "bob: mStartupUrl = " + mStartupUrl);
        }

        // For a native game, GAME holds JSON with packageName, gameName and controllerUrl.
        // GameLauncher is started with these values and this app's version, and setup here still
        // continues. Bad JSON only prints a stack trace.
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

        // Kept until onExtractDone, because doInternalCreate can only run after extraction.
        mSavedInstanceState = savedInstanceState;

        setContentView(R.layout.content_shell_activity);

        // Must come before LoadAssets, which chooses the files to extract from mSystemJsLocation.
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
        // Measured after setContentView, because the video layer only exists once the layout is
        // inflated.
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
            // Without the app's own info, onCreate stops here: the bridge client and loading views
            // are not set up, and mSeldaNixTvBridgeClient stays null.
            return;
        }

        // The content id and control page come from manifest meta-data keys. A missing key gives
        // null.
        Bundle bundle = app_info.metaData;
        String seldanix_tv_content_id = bundle.getString("SeldaNixContentId");
        String control_page_url = bundle.getString("ControlPageUrlInPhone");
        String control_page_vername = bundle.getString("ControlPageVerName");
        SeldaNixTvBridgeClient.ControlPageSetting control_page_setting =
                new SeldaNixTvBridgeClient.ControlPageSetting(control_page_url, control_page_vername);
        // After the service connects, the auto updater is created with the bridge client and its
        // first check starts.
        mSeldaNixTvBridgeClientInitedCallback = new Runnable() {
            @Override
            public void run() {
                mAutoUpdateTv = new AutoUpdateTv(ContentShellActivity.this, "ContentShell.apk",
                        getPackageName(), "version_detail.txt", mSeldaNixTvBridgeClient,
                        mAutoUpdatePath);
                mAutoUpdateTv.StartCheckUpdate(false, false);
            }
        };
        mSeldaNixTvBridgeClient = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(
                this, seldanix_tv_content_id, control_page_setting,
                mSeldaNixTvBridgeClientInitedCallback);
        // Auto-connect is turned off right after creation, before the posted connect runs. The
        // connection is made at the end of finishInitialization through manualConnectToService.
        mSeldaNixTvBridgeClient.disableAutoConnectToService();
        mWaitingAnimationView = (LinearLayout) findViewById(R.id.common_loading_anim_view);
        // The common loading view starts hidden; showWaitingAnimation reveals it.
        mWaitingAnimationView.setVisibility(View.GONE);

        mWaitingCircleView = (ProgressBar) findViewById(R.id.loading_circle_large);
        mWaitingCircleViewSmall = (ProgressBar) findViewById(R.id.loading_circle_small);
        // hideCircleAnimView reads mLatestUrl, which initialWithProductionMode has already set.
        hideCircleAnimView();
        // The optional debug config is read now, so that gotoDownloadPage can later use its
        // downloadurl.
        LoadDebugConfig();
        startAdotSdk();
    }

    private void startAdotSdk() {
        // Sends a broadcast with the START_SDK action and no extras. Any receiver registered for
        // that action can react.
        Intent intent_adot = new Intent();
        intent_adot.setAction("com.rockitv.action.START_SDK");
        sendBroadcast(intent_adot);
    }

    private void doInternalCreate(final Bundle savedInstanceState) {
        Log.i("ContentShellActivityR", " ActiveLifeCycle onCreate");

        // A new listener is made on each create. It also serves as the JavaScript state storage
        // handed to the bridge below.
        mActivityLifeCycleListener = new ActivityLifeCycleListener(this);
        mActivityLifeCycleListener.OnCreate(savedInstanceState);

        InitScreenInfo();
        // The parser sends its results to this activity's dispatchMoreTvPlayerControlCommand,
        // which moves them to the main thread as message 7.
        mVideoParser = new VideoParserProxy(this);
        mVideoParser.init();
        mVideoParser.registerPlayerControlClient(this);

        // The command-line file and the intent's arguments are applied only the first time
        // CommandLine is initialized in the process.
        if (!CommandLine.isInitialized()) {
            CommandLine.initFromFile("/data/local/tmp/content-shell-command-line");
            String[] commandLineParams = getCommandLineParamsFromIntent(getIntent());
            if (commandLineParams != null) {
                CommandLine.getInstance().appendSwitchesAndArguments(commandLineParams);
            }
        }

        // Load startup parameters
        LoadStartupParameter();
        // Checked after the startup parameters are loaded, since the wait switch may come from
        // them.
        waitForDebuggerIfNeeded();
        DeviceUtils.addDeviceSpecificUserAgentSwitch(this);
        try {
            // LibraryLoader is given this single library path and must succeed before any
            // ContentViewProxy is made. On failure the activity finishes.
            String library_fullpath = getApplicationInfo().nativeLibraryDir + "/" +
                    "libcontent_shell_content_view.so";
            LibraryLoader.librariesFullPath = new String[]{library_fullpath};
            LibraryLoader.ensureInitialized();
        } catch (ProcessInitException e) {
            Log.e("ContentShellActivityR", "ContentView initialization failed.", e);
            // Since ContentView cannot be used, exit.
            finish();
            return;
        }

        // From here on the proxies and receivers are created before the content view is wired up
        // in finishInitialization.
        mContentViewProxy = new ContentViewProxy(this);
        mCastLinker = new CastLinker(this);
        mCastLinkerSocketDReceiver = new CastLinkerSocketDReceiver(this);
        mContentShellJavascriptBridge = new ContentShellJavascriptBridge(this, this);
        mContentShellJavascriptBridge.SetJavaScriptStateStorage(
                mActivityLifeCycleListener.GetJavaScriptStateStorage());
        // Cookies travel through the CastLinker socket receiver, and CookiePort uses that receiver
        // as its channel.
        mRemoteCookieDReceiver = new RemoteCookieDReceiver(this, mCastLinkerSocketDReceiver);
        mCookiePort = new CookiePort(this);
        mCookiePort.SetCookieChannel(mRemoteCookieDReceiver);
        // The phone control page helper uses the bridge client, which onCreate has already
        // created.
        mOpenPhoneControlPage = new OpenPhoneControlPage(this, mSeldaNixTvBridgeClient);
        mDownloadManager = new DownloadManager(this, mContentViewProxy);
        mTVScreenshotReceiverPin = new ScreenshotReceiverPin(this);

        // NavigationDelegate is static, so its nav calls from the key and menu handlers reach this
        // activity's navCanGoBack, navGoBack and related methods.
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
        // The title bar layout depends on the width in dp. Above 1900 a 1080p layout is used, with
        // its own variant for one configured device name. Below 1000 a 960 layout is used, and
        // otherwise the default. Example: 1920 px at density 1.0 is 1920 dp, so the 1080p layout.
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
        // The bar is added with weight 16 inside its container.
        title_bar_container.addView(mTitleBar,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 16f));
        mTitleBar.initial(this);
        mUrl = (EditText) findViewById(R.id.url_search_id);

        // Config overrides: an empty title, enabled buttons and a zero font size keep the layout's
        // defaults.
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

        // Without a title bar the address-bar setting is ignored, and configureNoTitleBar hides
        // the bar later in this method.
        if (mHasTitleBar) {
            if (mNeedsAddressBar) {
                mTitleBar.showAddressBar();
            } else {
                mTitleBar.hideAddressBar();
            }
        }

        mShellManager = (ShellManager) content_whole_layout.findViewById(R.id.shell_manager);
        mShellManager.installContentViewProxy(mContentViewProxy);
        // WindowAndroid is given the saved state here and saves into it again in
        // onSaveInstanceState.
        mWindowAndroid = new WindowAndroid(this);
        mWindowAndroid.restoreInstanceState(savedInstanceState);
        mShellManager.setWindow(mWindowAndroid);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout float_view_container = (FrameLayout) findViewById(R.id.over_layer);
        FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // The IME hint view attaches to the over_layer container, alongside the ripple and clip
        // rect views.
        mImeHintView = new ImeView(this, this, float_view_container);
        mMousePointerView = new MousePointerView(this, this);

        mClipRectView = new ClipRectView(this);
        // The clip rect view is added centred and stays invisible until the remote gesture
        // receiver uses it.
        if (float_view_container != null)
            float_view_container.addView(mClipRectView, layout_params);

        mClipRectView.setVisibility(View.INVISIBLE);

        mJsDialog = JsDialog.creatSystemDialog(this);
        mJsDialog.setContentViewProxy(mContentViewProxy);

        // The intent URL is set as the shell's startup URL here. finishInitialization later
        // replaces it with the start-url switch value.
        String startupUrl = getUrlFromIntent(getIntent());

        if (!TextUtils.isEmpty(startupUrl)) {
            mShellManager.setStartupUrl(Shell.sanitizeUrl(startupUrl));
        }

        // With dump-render-tree, the browser processes start synchronously. Otherwise startup is
        // asynchronous, and finishInitialization runs from the callback after the rest of this
        // method.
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
        // The UUID object is kept across re-creates and is exposed to the page as jDeviceUuid.
        if (null == mDeviceUuid) {
            mDeviceUuid = new DeviceUuidFactory(this);
        }

        // Start of the life span that prepareToExit reports in minutes.
        mLaunchDate = new Date(System.currentTimeMillis());
        setupMenuLayout();
        InitTouchPointAnimation();

        // Starts the self-reposting clock.
        updateTimeDisplay();
        if (!mHasTitleBar) {
            configureNoTitleBar();
        }

        mNativeImeVisibleSensor = new NativeImeVisibleSensor(content_view_container);

        // Both proxies get this activity as their client, and the JavaScript core is then given
        // both proxies.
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

        // Instrumentation needs a thread other than the main one for its synchronous injection.
        // Every synthetic tap and key is posted to this thread.
        mInstrumentationThread = new HandlerThread("Instrumentation_working");
        mInstrumentationThread.start();
        mInstrumentationHandler = new Handler(mInstrumentationThread.getLooper());
        mInstrumentation = new Instrumentation();
    }
    private BrowserInterface mBrowserInterface;
    private LinkerControl mLinkerControl;
    private NetSpeed mNetSpeed;
    private NewPageSensorReceiver mNewPageSensorReceiver;
    private RemoteGuestureDReceiver mRemoteGuestureDReceiver;
    private RemoteJavascriptReceiver mRemoteJavascriptReciever;
    private RemoteJsonReceiver mRemoteJsonReciever;
    private RemoteLocalResourceReceiver mRemoteLocalResourceReceiver;
    private RemoteVideoControlReceiver mRemoteVideoControlReceiver;
    private StatusSyncReceiver mStatusSyncReceiver;
    private File wwwroot;
    public SocketIoServerProxy mSocketIoServerProxy = null;
    private boolean mNeedFinishActivity;
    private boolean mIsForceCloseActivity;

    private String mLatestTabSetting;

    private boolean mIsNetworkConnected = false;
    private boolean mIsPayActivityExist = false;
    private String mPaymentCnyAmount;
    private String mThirdPartyAppID;
    private String mResult = "";
    private SeldanixPaymentResultReceiver mPaymentResultReceiver;

    // True while the moretv page runs in the iframe of the main page.
    private boolean mIsMoretvInMainIframeActive = false;

    private void registerSeldanixPaymentResultReceiver() {
        // No receiver is registered without an app id. Otherwise the id itself is the broadcast
        // action listened for.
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
             mPaymentResultReceiver = null;
        }
    }

    public void setThirdPartyAppID(String appId) {
        // Replaces any earlier receiver, so only the latest id is listened for.
        mThirdPartyAppID = appId;
        unregisterSeldanixPaymentResultReceiver();
        registerSeldanixPaymentResultReceiver();
    }

    public boolean isPhoneConnected() {
        // Reflects only the gesture receiver's view of the phone connection.
        boolean ret = false;
        if (mRemoteGuestureReceiver.isPhoneConnected()) {
            ret = true;
        }
        Log.i("ContentShellActivityR", "isPhoneConnected(): result = " + ret);
        return ret;
    }

    private void setPaymentResultToWebApp(String result) {
        // mResult is cleared here, and the payment receiver stores the new result right after this
        // call.
        mResult="";
        // Escape the value so it stays inside the JavaScript string literal
        String safeResult = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'");
        String mCallJSFuncCmd = "iframe_page_cast_.contentWindow.payResult('" + safeResult + "')";
        mContentViewProxy.evaluateJavaScript(mCallJSFuncCmd);
    }

    public void setupMenuLayout() {
        // The default menu layout is inflated first and replaced by the hidpi one above 1900 dp.
        // Example: 1920 px at density 1.0 uses the hidpi layout.
        FrameLayout menu_layout_container = (FrameLayout) findViewById(R.id.menu_layout_container);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuLayout = (MenuLayoutView) inflater.inflate(R.layout.menu_layout, null);
        Log.d("ContentShellActivityR", "dev: screenwidth=" + mScreenWidth + ", dpi=" + mDpiScale);
        if (mScreenWidth/mDpiScale > 1900) {
            // Hidpi device
            mMenuLayout = (MenuLayoutView) inflater.inflate(R.layout.menu_hdpi_layout, null);
        }
        menu_layout_container.addView(mMenuLayout, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMenuLayout.initial(this);
    }

    private void finishInitialization(Bundle savedInstanceState) {
        // The start-url switch normally comes from LoadStartupParameter. The saved activeUrl is
        // used only when that switch is absent.
        String shellUrl = CommandLine.getInstance().getSwitchValue("start-url", "http://www.google.com");
        Log.w("ContentShellActivity", "==>DevDebug: finishInitialization " +
                "shell URL=" + shellUrl);
        if (!CommandLine.getInstance().hasSwitch("start-url")
                && savedInstanceState != null
                && savedInstanceState.containsKey("activeUrl")) {
            shellUrl = savedInstanceState.getString("activeUrl");
        }

        // The same URL is both stored as the startup URL and launched.
        mShellManager.setStartupUrl(shellUrl);
        mShellManager.launchShell(shellUrl);
        mActivityLifeCycleListener.SetContentViewProxy(mContentViewProxy);
        mRemoteCookieDReceiver.SetContentViewProxy(mContentViewProxy);

        FrameLayout contentview_video_layer =
                (FrameLayout) findViewById(R.id.contentview_video_layer);
        mContentViewProxy.coreSetVideoLayoutLayer(contentview_video_layer);

        View mShellTopView = findViewById(R.id.shell_container);
        mContentViewProxy.coreSetShellViewPositionView(mShellTopView);

        mShellManager.installDownloader(mDownloadManager);
        // Each name passed to addJavascriptInterface below is the global object the page scripts
        // use, so a change in a name must be matched on the page side.
        mBrowserInterface = new BrowserInterface(this, mContentViewProxy);
        mContentViewProxy.addJavascriptInterface(mBrowserInterface, "jBrowserInterface");
        mContentViewProxy.addJavascriptInterface(mCastLinker, "jCastLinker");

		// Remote input stays locked until onCloseStartupScreen unlocks it.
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

        // With this flag false, onSaveInstanceStateDone does not shut down.
        mShutdownWhenPaused = false;
        CommonFunc.getInstance().setOnCommonFuncListener(this);

        // The user log is built from the real device name, the device UUID and the version.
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
        // The centred circle with its label stays up until testInternetInThread succeeds; a
        // failure shows the network dialog instead.
        setTextForCircleAnim(getResources().getString(R.string.Checknetwork));
        testInternetInThread();

        mRemoteLocalResourceReceiver = new RemoteLocalResourceReceiver(this,
                mContentViewProxy);

        // set content view client
        mContentViewProxy.setContentViewClient(new ContentViewClient() {
                                                   @Override
                                                   public ContentVideoViewClient getContentVideoViewClient() {
                                                       // A new video view client is built on each request,
                                                       // connected to the remote video control receiver,
                                                       // with this activity as its assistant.
                                                       ActivityContentVideoViewClient client = new ActivityContentVideoViewClient(
                                                           ContentShellActivity.this,
                                                           mRemoteVideoControlReceiver);
                                                       client.setAssistant(ContentShellActivity.this);
                                                       return client;
                                                   }
                                               });

        // register MoreTV proxy
        try {
            // The MORETV interface is registered by reflection. The core receives the proxy and
            // its addJavascriptInterface method and makes the call itself.
            mJavaScripCore.registerJavascript(mContentViewProxy, ContentViewProxy.class.getDeclaredMethod(
                            "addJavascriptInterface", new Class[] { Object.class, String.class }),
                            "MORETV");
        } catch (NoSuchMethodException ex) {
            Log.e("ContentShellActivityR",
                    "register MoreTV JS ERROR: ContentViewProxy not contains metod 'addJavascriptInterface' any more");
        }

        // The HTTP server serves from the file system root. It starts here, stops in onStop, and
        // starts again in onRestart.
        String rootPath = "/";

        wwwroot = new File(rootPath);
        startHttpServer();

        // The start event is logged after 5 seconds.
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

        // The deferred service connection is made here, last. On success the bridge sends the
        // start command and runs the auto-update callback.
        mSeldaNixTvBridgeClient.manualConnectToService();
    }

    private void updateAdotHlsServerLibrary(){
        // Asks ConfigurableResourceUpdate to fetch resources described at a fixed address into the
        // app's external folder, with its state kept in the adot preferences.
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("adot", Context.MODE_PRIVATE);
        String file_path = "/data/data/" + getPackageName() + "/external/";
        String url = "http://api.receiver.example/app/index.php/config/so/get_so_info";
        ConfigurableResourceUpdate updater = new ConfigurableResourceUpdate();

        updater.updateResourceFromCloud(url, file_path, prefs);
     }

    @Override
    public void OnSendLogResult(String result) {
        // A pending exit is handled first. The flush below runs only if exitSeldanix returns, for
        // example while a payment activity is open.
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
        // Net speed reports arrive off the main thread and are carried as a float under "speed" in
        // message 3.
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
        // Milliseconds since mLaunchDate, or 0 before doInternalCreate sets it.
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
        // Hard exit: monitoring stops, the service is told this is a clean shutdown, and the
        // process is killed. While a payment activity is open, only the first two steps happen.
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
            // mIsForceCloseActivity chooses whether finish() is called before the process exits.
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
        // Skipped entirely while a payment activity is open.
        if(!mIsPayActivityExist) {
            // OnSendLogResult sees this flag and exits once the exit log gets an answer, which can
            // be before the 3-second timer.
            mNeedFinishActivity = true;
            stopHttpServer();
            // send log to server
            long duration = getLifeSpan();
            // The duration is sent in minutes. Example: 150000 ms gives 150000 / 1000 / 60 = 2.5.
            mUserLog.packUserLogMessage(UserLog.USER_ACTION_EXIT_SELDANIX, (float)duration/1000/60,
                            "", "", "", true);
            FlurryAgent.onEndSession(this);
            MobclickAgent.onPause(this);
            // 弱退出信号，三秒钟如果没有退出就直接退出
            mTimeoutShutDownToken++;
            // Token check: onResume also increments the token, so a resume within 3 seconds
            // cancels this exit. Only the latest request, whose token still matches, exits.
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
        // For this data URL, a toast is shown. With no network the method also returns without
        // recording the change.
        if (target_url.equals("data:text/html,chromewebdata")) {
            Log.d("ContentShellActivityR", "dev: the url is invalid, redirect it to baidu search");
            if (!mIsNetworkConnected) {
                Toast.makeText(this, getResources().getString(R.string.configureTVnetwork), Toast.LENGTH_SHORT)
                .show();
                return;
            } else {
                Toast.makeText(this, R.string.configureURLnetwork, Toast.LENGTH_LONG).show();
            }
        }

        // Only changes in the main iframe, tagged ifr_page_cast, update the navigation state.
        if (notify_text.equals("ifr_page_cast")) {
            hideCircleAnimView();

            mIsVideoBuffering = false;
            clearAllJsCatchedKeyCode();
            mLastUrl = mLatestUrl;
            mLatestUrl = target_url;
            // When a non-home page loads, its URL and tab setting are remembered, so navGoForward
            // can return to it from home.
            if (mLatestUrl.equals(homePageUrl)) {
                handleGradientBlueEffect(0);
            } else {
                mUrlBeforeBackHome = target_url;
                mTabSettingBeforeBackHome = mLatestTabSetting;
            }

            mIsMoretvInMainIframeActive = false;
            // A URL containing moretv marks the main iframe as hosting that page, which changes
            // how BACK and MENU are handled.
            if (mLatestUrl.contains("moretv")) {
                mIsMoretvInMainIframeActive = true;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("ContentShellActivityR", "dev: onSaveInstanceState");
        // Before extraction the internal objects do not exist, so only the framework state is
        // saved. The listener call comes first and may shut down through onSaveInstanceStateDone.
        if (mAssetExtractDone) {
            mActivityLifeCycleListener.OnSaveInstanceState(outState);
            // finishInitialization restores activeUrl when no start-url switch is present.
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

    private static final String TAG = "ContentShellActivityR";

    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mAdotSucceedReceiver ;
    private BroadcastReceiver mAdotFailReceiver ;
    private NetworkChangeReceiver mNetReceiver;

    private boolean mCastingVideo = false;
    private boolean mCastingImage = false;

    private Dialog dialog_exit;

    /**
     * Shared by onKeyDown and dispatchKeyEvent. They are used for the 500 ms repeat filter and to
     * drop key-ups that have no matching key-down.
     */
    private int mLastKeyDownCode;
    private long mLastKeyDownTime;

    /**
     * Set by the exitApp utils command just before a simulated BACK. The next BACK then closes the
     * MoreTV iframe instead of being sent to it as ESC.
     */
    private boolean mExitMoretv = false;
    /**
     * Name of the page function that receives the ADot parse result. It is reset to this default
     * after each result.
     */
    private String playVideoByADotCallback = "playVideoWithAdotUrl";
    /**
     * Set by activateMoretvIframe and cleared by exitMoretvIframe. While set, BACK and MENU go to
     * the MoreTV iframe.
     */
    private boolean mIsMoretvActive = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onkeyup, keycode=" + keyCode);

        boolean handled = true;

        // Key events are swallowed until the assets are extracted.
        if (!mAssetExtractDone) {
            return handled;
        }

        // BACK takes the first matching branch, in this order: address bar, menu, cast video, cast
        // image, the 800 ms grace after the soft keyboard hid, the MoreTV iframe, MoreTV in the
        // main iframe, then navigation or the exit dialog.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mMenuLayout.isAddressBarVisible()) {
                    mMenuLayout.hideAddressBar();
                } else if (mMenuLayout.isMenuVisible()) {
                    clickMenu(null);
                } else if (mCastingVideo) {
                    mContentViewProxy.evaluateJavaScript("hideRemoteVideo()");
                } else if (mCastingImage) {
                    mContentViewProxy.evaluateJavaScript("hideRemoteImage()");
                } else if (System.currentTimeMillis() - mNativeImeVisibleSensor.getHidingTimeStamp() < 800) {
                  // the soft keyboard was just hidden by this key, ignore it
                } else if(mIsMoretvActive) {  // moretv plugin iframe
                  // Inside the MoreTV iframe, BACK becomes an ESC press for the page. After
                  // exitApp has asked to leave, the iframe is closed instead and the flag cleared.
                  if (!mExitMoretv) {
                    // simulate ESC keypress.
                    KeyEvent key_event_esc_down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE);
                    simulateKeyEvent(key_event_esc_down);
                    KeyEvent key_event_esc_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE);
                    simulateKeyEvent(key_event_esc_up);
                  } else {
                    exitMoretvIframe();
                    mExitMoretv = false;
                  }
                } else if(mIsMoretvInMainIframeActive && !mExitMoretv) {  // moretv page in the main iframe
                      // simulate ESC keypress.
                      KeyEvent key_event_esc_down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE);
                      simulateKeyEvent(key_event_esc_down);
                      KeyEvent key_event_esc_up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE);
                      simulateKeyEvent(key_event_esc_up);
                } else {
                    mExitMoretv = false;
                    // Going back needs a network. When offline, or when there is nothing to go
                    // back to, the exit dialog is shown.
                    if (mIsNetworkConnected && NavigationDelegate.navCanGoBack()) {
                        NavigationDelegate.navGoBack();
                    } else { // nothing to go back to: ask whether to exit
                        DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                prepareToExit();
                            }
                        };

                        DialogInterface.OnClickListener neg_listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        };

                        if (dialog_exit != null)
                            dialog_exit.dismiss();

                        // The app label is appended to the question. If the lookup fails, an empty
                        // label is used.
                        PackageManager pm = getPackageManager();
                        String app_name = "";
                        try {
                            app_name = pm.getApplicationLabel(
                                    pm.getApplicationInfo(getPackageName(), 0)).toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (app_name == null) {
                            app_name = "";
                        }

                        dialog_exit = CustomDialog.CreateDialog(this,
                                null,
                                mActivity.getResources().getString(R.string.EXIT_TV_BACKGROUND_DOWNLOAD_MESSAGE) + app_name +"?",
                                mActivity.getResources().getString(R.string.EXIT_TV_BACKGROUND_DOWNLOAD_POSITIVE_BUTTON),
                                mActivity.getResources().getString(R.string.EXIT_TV_BACKGROUND_DOWNLOAD_NEGATIVE_BUTTON),
                                pos_listener,
                                neg_listener);
                        dialog_exit.show();
                        // Focus starts on the negative button, so pressing OK right away keeps the
                        // app running.
                        Button negative = ((CustomDialog) dialog_exit).getButton(Dialog.BUTTON_NEGATIVE);
                        negative.requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // MENU is sent to an active MoreTV page as a synthetic keyup built from the page's
                // keyupEvt object, and focus returns to that iframe. Otherwise MENU toggles the
                // menu.
                if(mIsMoretvActive) {  // moretv plugin
                  mContentViewProxy.evaluateJavaScript("(function(){iframe_moretv_.contentWindow.keyupEvt.keyCode = " + keyCode + ";iframe_moretv_.contentDocument.body.dispatchEvent(iframe_moretv_.contentWindow.keyupEvt);})()");
                  requestFocusOnMoretvIframe();

                } else if(mIsMoretvInMainIframeActive) {
                  mContentViewProxy.evaluateJavaScript("(function(){iframe_page_cast_.contentWindow.keyupEvt.keyCode = " + keyCode + ";iframe_page_cast_.contentDocument.body.dispatchEvent(iframe_page_cast_.contentWindow.keyupEvt);})()");
                  requestFocusOnIframe();
                } else { // toggle the menu.
                  clickMenu(null);
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // swallow a repeated enter/center press within 500 ms
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) &&
                mLastKeyDownCode == keyCode && System.currentTimeMillis() - mLastKeyDownTime < 500) {
            // This uses mLastKeyDownTime as dispatchKeyEvent sets it, and dispatchKeyEvent already
            // drops such repeats before they reach here.
            return handled;
        }

        switch (keyCode) {
            // A MENU key-down is forwarded only to a MoreTV page and is always consumed. The menu
            // toggles on key-up.
            case KeyEvent.KEYCODE_MENU:
                if(mIsMoretvActive) {  // moretv plugin
                  mContentViewProxy.evaluateJavaScript("(function(){iframe_moretv_.contentWindow.keydownEvt.keyCode = " + keyCode + ";iframe_moretv_.contentDocument.body.dispatchEvent(iframe_moretv_.contentWindow.keydownEvt);})()");
                } else if(mIsMoretvInMainIframeActive) {
                  mContentViewProxy.evaluateJavaScript("(function(){iframe_page_cast_.contentWindow.keydownEvt.keyCode = " + keyCode + ";iframe_page_cast_.contentDocument.body.dispatchEvent(iframe_page_cast_.contentWindow.keydownEvt);})()");
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Before extraction, a new intent is ignored entirely.
        if (mAssetExtractDone == true) {
          // Command-line arguments in a new intent are only reported as ignored.
          String[] command_line = getCommandLineParamsFromIntent(intent);
          if (command_line != null) {
              Log.i(TAG, "Ignoring command line params: can only be set when creating"
                      + " the activity.");
          }

          // The two memory actions simulate pressure signals. Any other intent with a data URL
          // loads it directly in the active shell, not through launchNewTab.
          if ("org.chromium.content_shell.action.ACTION_LOW_MEMORY".equals(intent.getAction())) {
              MemoryPressureListener.simulateMemoryPressureSignal(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
          } else if ("org.chromium.content_shell.action.ACTION_TRIM_MEMORY_MODERATE".equals(intent.getAction())) {
              MemoryPressureListener.simulateMemoryPressureSignal(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
          } else {
              String url = getUrlFromIntent(intent);
              if (!TextUtils.isEmpty(url)) {
                  Shell activeView = getActiveShell();
                  if (activeView != null) {
                    activeView.loadUrl(url);
                  }
              }
          }
        }
    }

    @Override
    protected void onPause() {
        // Set before anything else, so synthetic input still queued sees the pause.
        mActivityIsPaused = true;
        Log.i(TAG, "kpm: onPause");
        if(mAssetExtractDone) {
          if (mMousePointerView != null) {
              mMousePointerView.turnCursorServiceOff();
          }

          ContentView view = mContentViewProxy.getContentView();
          // The content view is not paused while a payment activity is open.
          if (view != null && !mIsPayActivityExist) {
              view.onActivityPause();
          }

          // Leaving for the controller within the 3-second window records game_start, as
          // indicateSwitchToGameActivity does.
          if (mPrepareToLaunchMoretvController) {
              mPrepareToLaunchMoretvController = false;
              if (!mNeedKeepAlive) {
                  SharedPreferences mPrefs = getSharedPreferences("startup_image", Context.MODE_PRIVATE);
                  SharedPreferences.Editor mEditor = mPrefs.edit();
                  mEditor.putInt("game_start", 1);
                  mEditor.commit();
              }
          }

          // super.onPause is called in both branches.
          super.onPause();

          // The four receivers registered in doInternalResume are unregistered and cleared here,
          // so each resume is paired with one pause.
          unregisterReceiver(mReceiver);
          mReceiver = null;

          unregisterReceiver(mNetReceiver);
          mNetReceiver = null;
          unregisterReceiver(mAdotSucceedReceiver);
          mAdotSucceedReceiver = null;
          unregisterReceiver(mAdotFailReceiver);
          mAdotFailReceiver = null;
        } else {
          super.onPause();
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, " ActiveLifeCycle onResume");
        super.onResume();
        MobclickAgent.onResume(this);

        // Clearing the keep-alive flags limits them to one pause and resume cycle.
        mActivityIsPaused = false;
        mHasPopupChildActivity = false;
        mNeedKeepAlive = false;

        // Before extraction, onExtractDone runs doInternalResume itself.
        if (mAssetExtractDone == true) {
          doInternalResume();
        }
        // Incrementing the token cancels any soft exit that prepareToExit scheduled.
        mTimeoutShutDownToken++;
    }

    private void doInternalResume() {

      ContentView view = mContentViewProxy.getContentView();
      if (view != null) {
          view.onActivityResume();
      }

      // Tracing starts with PROFILE_START, which needs a file extra, and ends with PROFILE_STOP.
      IntentFilter intentFilter = new IntentFilter("org.chromium.content_shell.action.PROFILE_START");
      intentFilter.addAction("org.chromium.content_shell.action.PROFILE_STOP");

      mReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              String action = intent.getAction();
              String file = intent.getStringExtra("file");
              if ("org.chromium.content_shell.action.PROFILE_START".equals(action)) {
                  if (TextUtils.isEmpty(file)) {
                      Log.e(TAG, "Can not start tracing without specifing saving location");
                  } else {
                      TracingIntentHandler.beginTracing(file);
                      Log.i(TAG, "start tracing");
                  }
              } else if ("org.chromium.content_shell.action.PROFILE_STOP".equals(action)) {
                  Log.i(TAG, "stop tracing");
                  TracingIntentHandler.endTracing();
              }
          }
      };
      registerReceiver(mReceiver, intentFilter);

      IntentFilter intent_filter = new IntentFilter();
      intent_filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      mNetReceiver = new NetworkChangeReceiver();
      registerReceiver(mNetReceiver, intent_filter);

      // ADot parse results arrive as broadcasts: the OK action with a url extra, or the fail
      // action named in playVideoByADotSdk.
      IntentFilter iflt = new IntentFilter("com.rockitv.action.PARSE_VIDEO_OK");
      iflt.addAction("com.rockitv.action.PARSE_VIDEO_OK");
      mAdotSucceedReceiver = new BroadcastReceiver() {   //register receiver for adot video parsing.
          @Override
          public void onReceive(Context context, Intent intent) {
              String url = intent.getStringExtra("url");
              Log.d(TAG, "kpm: video url from adot is:" + url);
              // escape the url so it stays inside the quoted script argument
              String escaped_url = String.valueOf(url).replace("\\", "\\\\").replace("'", "\\'");
              // The callback receives the string 'true' and the URL. A missing url extra becomes
              // the text null through String.valueOf.
              mContentViewProxy.evaluateJavaScript(playVideoByADotCallback + "('true','" + escaped_url + "')");
              playVideoByADotCallback = "playVideoWithAdotUrl";
          }
      };
      registerReceiver(mAdotSucceedReceiver, iflt);

      IntentFilter iflt_1 = new IntentFilter("com.rockitv.parsevideo_fail");
      iflt_1.addAction("com.rockitv.parsevideo_fail");
      mAdotFailReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              Log.d(TAG, "kpm: adot parse video url failed");
              // The buffering flag and circle are reset in a posted runnable, and the page
              // callback is told 'false' straight away.
              mMainThreadHandler.post(new Runnable(){
                  @Override
                  public void run() {
                      mIsVideoBuffering = false;
                      hideCircleAnimView();
                  }
               });
              mContentViewProxy.evaluateJavaScript(playVideoByADotCallback + "('false','null')");
              playVideoByADotCallback = "playVideoWithAdotUrl";
          }
      };
      registerReceiver(mAdotFailReceiver, iflt_1);

      if (mMousePointerView != null) {
          mMousePointerView.turnCursorServiceOn();
      }
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart()");
        // After extraction, the HTTP server stopped in onStop is started again.
        if(mAssetExtractDone) {
          mActivityLifeCycleListener.OnRestart();
          startHttpServer();
          super.onRestart();
        } else {
          super.onRestart();
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        // The analytics key is read from the Flurry_Key manifest meta-data. Without it no
        // FlurryAgent session starts.
        String flurryKey = null;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                flurryKey = bundle.getString("Flurry_Key");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (flurryKey != null) {
            Log.i(TAG, "FlurryKey: " + flurryKey);
            FlurryAgent.onStartSession(this, flurryKey);
            FlurryAgent.setReportLocation(true);
        } else {
            Log.e(TAG, "No FlurryKey");
        }

    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        // Stopping the server here pairs with startHttpServer in onRestart.
        stopHttpServer();
        super.onStop();
        FlurryAgent.onEndSession(this);
        if (mNetSpeed != null) {
            mNetSpeed.stopNetSpeedMonitor();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Ends the whole process, not only the activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to WindowAndroid, which exists only after doInternalCreate.
        mWindowAndroid.onActivityResult(requestCode, resultCode, data);
    }

    private static String getUrlFromIntent(Intent intent) {
        return intent != null ? intent.getDataString() : null;
    }

    private static String[] getCommandLineParamsFromIntent(Intent intent) {
        return intent != null ? intent.getStringArrayExtra("commandLineArgs") : null;
    }

    public ShellManager getShellManager() {
        return mShellManager;
    }

    public Shell getActiveShell() {
        return mShellManager != null ? mShellManager.getActiveShell() : null;
    }

    public JsDialog getJsDialog() {
        return mJsDialog;
    }

    private boolean mIsSwiped;

    private void flipPageUseFakedSwipeEvent(int dx, int dy) {
        // Turns pointer movement past a screen edge into a page swipe from the centre. Going
        // beyond the right edge by more than 3 px swipes left, and beyond the left edge swipes
        // right. Example on a 1280 px screen: a pointer at 1270 with dx 20 gives 1290 > 1283, so a
        // left swipe. The 500 ms lock is set even when no swipe happens.
        final int Flip_Limit = 3;
        if (!mIsSwiped) {
            int px = mMousePointerView.getPointerX();
            if (px + dx > mScreenWidth + Flip_Limit) {
                constructSwipeEvent(mScreenWidth / 2, mScreenHeight / 2, false);
            }
            if (px + dx < -Flip_Limit) {
                constructSwipeEvent(mScreenWidth / 2, mScreenHeight / 2, true);
            }
            mIsSwiped = true;
            mMainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsSwiped = false;
                }
            }, 500);
        }
    }

    public void handleGradientBlueEffect(int delta_y) {
        // On the home page both edge hints are hidden, along with the pointer's scroll hint.
        if (mLatestUrl.equals(homePageUrl)) {
            findViewById(R.id.gradient_blue_bottom).setVisibility(View.GONE);
            findViewById(R.id.gradient_blue_top).setVisibility(View.GONE);
            if (mMousePointerView != null) mMousePointerView.onScrollHintHide();
            return;
        }
        int current_y = mMousePointerView.getPointerY();
        // The bottom hint shows when the next pointer y reaches the screen height, and the top
        // hint when it is below 3 dp. Example at density 2.0: a y + delta of 5 is below 6, so the
        // top hint shows.
        if (current_y + delta_y >= mScreenHeight) {
            findViewById(R.id.gradient_blue_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gradient_blue_bottom).setVisibility(View.GONE);
        }
        if (current_y + delta_y >= 3 * mDpiScale) {
            findViewById(R.id.gradient_blue_top).setVisibility(View.GONE);
        } else {
            findViewById(R.id.gradient_blue_top).setVisibility(View.VISIBLE);
        }
        // The pointer's scroll hint follows whether either edge hint is visible.
        if (findViewById(R.id.gradient_blue_top).getVisibility() == View.VISIBLE
                || findViewById(R.id.gradient_blue_bottom).getVisibility() == View.VISIBLE) {
            if (mMousePointerView != null) {
                mMousePointerView.onScrollHintShow();
            }
        } else {
            if (mMousePointerView != null) {
                mMousePointerView.onScrollHintHide();
            }
        }
    }

    private boolean mKeyboardLocked;

    public void lockKeyboard(boolean to_lock) {
        // While locked, dispatchKeyEvent returns false without dispatching any key. The exception
        // is BACK key-up during a game download, which opens the cancel dialog.
        mKeyboardLocked = to_lock;
    }

    public boolean isLastClickFromPhone() {
        if (mRemoteGuestureReceiver != null) {
            return mRemoteGuestureReceiver.isLastClickFromPhone();
        } else {
            return false;
        }
    }
    private int mLastKeyAction;
    private int mLastKeyCode;
    private String mWebsiteTitle;
    private  View mCurrentFocusedView;
    private  boolean mInMouseMode;
    private  boolean mLastInputMode;
    private  boolean mIsFullscreenVideo;
    private boolean mBBMDownloading;
    private Dialog mCancelLoadingDialog;
    private boolean mLockTouchDispatchBeforeUp;
    private float mScaleFactor;
    private boolean mIsLiveTvIframeActive;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        int key_code = event.getKeyCode();
        // This filter runs before every other check, even before extraction finishes.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            //in case there are two successive key down event
            if ((key_code == KeyEvent.KEYCODE_DPAD_CENTER ||
                key_code == KeyEvent.KEYCODE_ENTER)){
                // a second center/enter key down within 500 ms is dropped
                if (mLastKeyDownCode == key_code &&
                    System.currentTimeMillis() - mLastKeyDownTime < 500L){
                    // drop the key event
                    return true;
                }
                // Only enter and center record a time; any other key-down resets it to 0. Example:
                // a center down at 0 ms and another at 300 ms drops the second, while one at 600
                // ms passes because the stored time is still that of the first press.
                mLastKeyDownTime = System.currentTimeMillis();
            } else {
                mLastKeyDownTime = 0;
            }
            mLastKeyDownCode = key_code;
        } else if (event.getAction() == KeyEvent.ACTION_UP){
            // A key-up is passed on only when its code matches the last accepted key-down.
            if (key_code != mLastKeyDownCode){
                // drop the key event
                return true;
            }
        }
        if (!mAssetExtractDone)
            return true;
        // While a payment activity is open, BACK key-up closes it from this side. The flag clears,
        // and if no result arrived, the page gets "cancel" and the cancellation is logged.
        if ((mIsPayActivityExist)&&(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP))
        {
            mIsPayActivityExist = false;
            Log.i("ContentShellActivityR","dispatchKeyEvent(): exit payment activity! mResult = "+mResult);
            if (mResult.equals("")) {
                // no payment result has been received, so the payment is cancelled
                setPaymentResultToWebApp("cancel");
                mUserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, 0, mPaymentCnyAmount,mThirdPartyAppID,SeldanixPaymentConfig.USER_ACTION_CANCEL_PAYMENT_THIRDPARTY_WEBAPP, true);
            }
            return true;
        }
        else {
            // A key that clears the poster does nothing else. false means no view handled it.
            if(clearPosterScreen())
                return false;
            if (mKeyboardLocked){
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK & mBBMDownloading
                        && event.getAction() == KeyEvent.ACTION_UP){
                    //popup a dialog for cancel downloading
                    if(mCancelLoadingDialog != null)
                        mCancelLoadingDialog.cancel();

                    DialogInterface.OnClickListener pos_listener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelDownloading();
                                    dialog.dismiss();
                                }
                            };
                    DialogInterface.OnClickListener neg_listener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            };
                    mCancelLoadingDialog = CustomDialog.CreateDialog(this,
                            getResources().getString(R.string.CANCEL_LOADING_TITLE),
                            getResources().getString(R.string.CANCEL_LOADING_MESSAGE),
                            getResources().getString(R.string.CANCEL_LOADING_YES),
                            getResources().getString(R.string.CANCEL_LOADING_NO),
                            pos_listener,
                            neg_listener);
                    mCancelLoadingDialog.show();
                }
                return false;
            }
            Log.d("ContentShellActivityR", "keycode=" + event.getKeyCode()+" action="+event.getAction());
            // While the remote input method works, BACK is consumed on both down and up, and the
            // key-up stops it.
            ImeReceiverPin ime_pin = ImeReceiverPin.getInstance(this);
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ime_pin != null
                    && ime_pin.isRemoteImeWorking()) {
                if (event.getAction() == KeyEvent.ACTION_UP)
                    ime_pin.stopRemoteIme();
                return true;
            }
            // remember that the last click came from the keyboard
            if ( (event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ) && mRemoteGuestureReceiver != null){
                mRemoteGuestureReceiver.setLastClickFromKeyboard();
            }
            // Keys the page registered are sent to it only while the content view has focus. When
            // the live TV iframe is active it receives them instead of the main iframe.
            for (int i = 0; i < mJavascriptCatchedKey.size() && mContentViewProxy != null && mContentViewProxy.getContentView() != null && mContentViewProxy.getContentView().isFocused(); i++) {
                int catched_keycode = event.getKeyCode();
                if (mJavascriptCatchedKey.get(i) == catched_keycode) {
                    if (!mIsLiveTvIframeActive)
                        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.oncatchedkeyevent("+ catched_keycode +","+event.getAction()+")");
                    else
                        mContentViewProxy.evaluateJavaScript("iframe_livetv_.contentWindow.oncatchedkeyevent("+ catched_keycode +","+event.getAction()+")");
                    return true;
                }
            }

            // Outside mouse mode, the gesture receiver is told the mouse is off and the key goes
            // through normal view dispatch.
            if (!mInMouseMode) {
                long timeStamp = System.currentTimeMillis();
                String mouse_info = "{\"type\":\"MOUSE_OFF\",\"timeMs\":" + timeStamp + "}";
                mRemoteGuestureReceiver.deliverRemoteControlInfo(mouse_info);
                return super.dispatchKeyEvent(event);
            }

            // In mouse mode the D-pad moves the pointer by 30 px horizontally or 20 px vertically.
            // When the previous key action was also a down, as with a held key, the step grows to
            // 75 or 50 px. Example: holding RIGHT gives 30 + 30 * 1.5 = 75.
            boolean is_process = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mMousePointerView.isShowing()) {
                    mMousePointerView.showing();
                }
                int move_x = -1;
                int move_y = -1;
                int minMove_x = 30;
                int minMove_y = 20;
                // scale the moving when receiver's screen is widen.
                int adjustScreenWidth = (int) (mScreenWidth / 1.5);
                // Example: a 1920 x 1080 screen sends MaxX 1280 and MaxY 720.
                int adjustScreenHeight = (int) (mScreenHeight / 1.5);
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        move_x = -minMove_x;
                        move_y = 0;
                        if (mLastKeyAction == KeyEvent.ACTION_DOWN) {
                            move_x -= minMove_x * 1.5;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        move_x = minMove_x;
                        move_y = 0;
                        if (mLastKeyAction == KeyEvent.ACTION_DOWN) {
                            move_x += minMove_x * 1.5;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        move_x = 0;
                        move_y = -minMove_y;
                        if (mLastKeyAction == KeyEvent.ACTION_DOWN) {
                            move_y -= minMove_y * 1.5;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        move_x = 0;
                        move_y = minMove_y;
                        if (mLastKeyAction == KeyEvent.ACTION_DOWN) {
                            move_y += minMove_y * 1.5;
                        }
                        break;
                    // Center or enter plays the ripple and taps at the pointer. If the status sync
                    // does not hold the last click it takes it, and the key-down is consumed.
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        //add touchpoint animation here
                        startTouchPointAnimation(mMousePointerView.getPointerX(),
                                mMousePointerView.getPointerY());
                        tapOnPosition(mMousePointerView.getPointerX(),
                                mMousePointerView.getPointerY());
                        if (mStatusSyncReceiver != null)
                            if (!mStatusSyncReceiver.IsLastClickSide()) {
                                mStatusSyncReceiver.AcquireLastClick();
                            }
                        mLastKeyAction = event.getAction();
                        mLastKeyCode = event.getKeyCode();
                        return true;
                    default:
                        break;
                }
                // move_x stays -1 only when no direction key matched. A move is sent as MOUSE_ON
                // with the scaled bounds, then MOUSE_MOVE with the deltas, and the deltas also go
                // to the edge swipe check.
                if (move_x != -1) {
                    flipPageUseFakedSwipeEvent(move_x, move_y);
                    if (mRemoteGuestureReceiver != null) {
                        String mouse_info_on = "{\"type\":\"MOUSE_ON\",\"timeMs\":" + System.currentTimeMillis() + ",\"MaxX\":" +
                                adjustScreenWidth + ",\"MaxY\":" + adjustScreenHeight + "}";
                        mRemoteGuestureReceiver.deliverRemoteControlInfo(mouse_info_on);
                        String mouse_info_move = "{\"type\":\"MOUSE_MOVE\",\"timeMs\":" + System.currentTimeMillis() +
                                ",\"dx\":" + move_x + ",\"dy\":" + move_y + "}";
                        mRemoteGuestureReceiver.deliverRemoteControlInfo(mouse_info_move);
                        is_process = true;
                    }
                }
            }
            // Every key-up in mouse mode breaks the remote control stream. An enter key-up is
            // consumed, while other keys continue.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mRemoteGuestureReceiver != null) {
                    mRemoteGuestureReceiver.deliverRemoteControlBreak();
                }
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_ENTER:
                        return true;
                    default:
                        break;
                }
            }
            // The action recorded here drives the held-key speed-up on the next key-down.
            mLastKeyAction = event.getAction();
            mLastKeyCode = event.getKeyCode();
            if (!is_process) {
                return super.dispatchKeyEvent(event);
            } else
                return true;
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Touch is swallowed until extraction finishes.
        if (!mAssetExtractDone){
            return true;
        }
        // A touch that clears the poster is dropped, and so is that gesture's later ACTION_UP.
        if (clearPosterScreen()){
            //drop the event
            mLockTouchDispatchBeforeUp = true;
            return false;
        }
        if (mLockTouchDispatchBeforeUp && ev.getAction() == MotionEvent.ACTION_UP){
            mLockTouchDispatchBeforeUp = false;
            return false;
        }
        // While a dialog is active, every touch goes to the dialog proxy and is consumed. A
        // handled touch also cancels the tap ripple.
        if (mDialogTouchEventProxy != null && mDialogTouchEventProxy.hasActiveDialog()){
            boolean handled = mDialogTouchEventProxy.dispatchTouchEvent(ev);
            if (handled)
                dismissTouchPointAnimation();
            return true;
        }
        // With the menu open and no address bar, a touch outside the menu content hides the menu
        // and is consumed. A touch inside is dispatched normally.
        if (mMenuLayout.isMenuVisible()) {
            if (!mMenuLayout.isAddressBarVisible()) {
                float ex = ev.getX();
                float ey = ev.getY();
                View v = findViewById(R.id.menu_layout_content);
                float mx1 = v.getX(); //left of menu layout
                float my1 = v.getY(); //top of menu layout
                float mx2 = mx1 + v.getWidth(); //right of menu layout
                float my2 = my1 + v.getHeight();// top + height of menu layout
                Log.d("ContentShellActivityR","dev:dispatchTouchEvent,ex="+ex+",ey="+ey+",mx1="+mx1+",mx2="+mx2+
                ",my1="+my1+"my2="+my2);
                if (ex > mx1 && ex < mx2 && ey > my1 && ey < my2) {
                    return super.dispatchTouchEvent(ev);
                } else {
                    mMenuLayout.hide();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void updateBackForwardImageResource(boolean can_back, boolean can_forward){
        // The menu images reflect NavigationDelegate's answers, which come from this activity's
        // nav methods.
        boolean navCanGoBack = NavigationDelegate.navCanGoBack();
        boolean navCanGoForward = NavigationDelegate.navCanGoForward();
        mMenuLayout.updateBackForwardImageResource(navCanGoBack, navCanGoForward);
    }
     
    public void updateWebPageTitle(String title) {
        mWebsiteTitle = title;
        // The home page and file URLs are not logged as browsing.
        if(mLatestUrl.startsWith("file://") || mLatestUrl.contains(homePageUrl))//exclude homepage
            return;
        int idx1 = mLatestUrl.indexOf('/', 8);
        int idx2 = mLastUrl.indexOf('/', 8);

        String sub_str1 = "";
        if (idx1 > 0 && idx1 < mLatestUrl.length()) {
            sub_str1 = mLatestUrl.substring(0, idx1);
        }

        String sub_str2 = "";
        if (idx2 > 0 && idx2 < mLastUrl.length()) {
            sub_str2 = mLastUrl.substring(0, idx2);
        }
        if (!sub_str1.equals(sub_str2) || sub_str1.contains("www.caster.example")) {
            mUserLog.packUserLogMessage(UserLog.USER_ACTION_BROWSE_WEB,
                    0, mLatestUrl, title, "", true);
        }
    }
    public void disableMouseMode(boolean state){
        // The requested mode is always remembered. It is applied now only when the menu is closed
        // and no fullscreen video plays; otherwise closing the menu restores it.
        mLastInputMode = !state;
        if (mMenuLayout.isMenuVisible() == false && !mIsFullscreenVideo ){
            mInMouseMode = mLastInputMode;
        }
    }
    public void moveFocusToTitleBar(){
        // Focus is moved on the main thread through message 4, so this can be called from any
        // thread.
        Message handler_msg = new Message();
        // request focus on the title bar
        handler_msg.what = 4;
        mMainThreadHandler.sendMessage(handler_msg);
    }
    public void clickBack(View view){
        Log.d("ContentShellActivityR", "dev:click back button");
        // Navigation needs an active shell and the menu's go-back state. The menu hides and focus
        // returns to the iframe either way.
        Shell activeShell = getActiveShell();
        if (activeShell != null) {
            if(mMenuLayout.canNavigateBack()) {
                NavigationDelegate.navGoBack();
            }
        }
        mMenuLayout.hide();
        requestFocusOnIframe();
    }

    public void clickForward(View view){
        Log.d("ContentShellActivityR", "dev:click back button");
        // Unlike clickBack, this hides the menu and restores focus only when a shell is active.
        Shell activeShell = getActiveShell();
        if (activeShell != null) {
            if(mMenuLayout.canNavigateForward()){
                NavigationDelegate.navGoForward();
            }
            mMenuLayout.hide();
            requestFocusOnIframe();
        }
    }
    public void clickRefresh(View view){
        Log.d("ContentShellActivityR", "dev:click refresh or stop button");
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.location.reload()");
        mMenuLayout.hide();
        requestFocusOnIframe();
    }
    public void clickHome(View view){
        Log.d("ContentShellActivityR", "dev:click home page button");
        NavigationDelegate.navBackToHomePage();
        mMenuLayout.hide();
        requestFocusOnIframe();
    }
    public void clickExit(View view){
        Log.d("ContentShellActivityR", "dev:click exit button");
        prepareToExit();
    }
    public void clickAddressBar(View view){
        Log.d("ContentShellActivityR", "dev:click address button");
        mMenuLayout.showAddressBar();
    }
    public void clickCollect(View view){
        Log.d("ContentShellActivityR", "dev:click collect button");
        // Logs the current URL and title as a favourite. The toast is shown even when no log
        // object exists.
        if(mUserLog != null) {
            mUserLog.packUserLogMessage(UserLog.USER_ACTION_COLLECT_FAVORITE, 0,
                    mLatestUrl, mWebsiteTitle, "", true);
        }
        mMenuLayout.hide();
        Toast.makeText(this, getResources().getString(R.string.WebsiteCollect), Toast.LENGTH_SHORT).show();
        mInMouseMode = mLastInputMode;
        requestFocusOnIframe();
    }
    public void collectWebSite(String url, String title){
        mUserLog.packUserLogMessage(UserLog.USER_ACTION_COLLECT_FAVORITE, 0,
                url, title, "", true);
        Toast.makeText(this, getResources().getString(R.string.WebsiteCollect), Toast.LENGTH_SHORT).show();
    }

    public void clickGo(View view){
        Log.d("ContentShellActivityR", "dev:click go button");
        Shell activeShell = getActiveShell();
        if (activeShell != null){            
            String url = mUrl.getText().toString();
            mUrl.setText("");
            if(!url.contains(".")){
                mContentViewProxy.evaluateJavaScript("AppContextReciever.invokeBaiduSearch("+JSONObject.quote(url)+")");
            }
            else{
                if (url.length() > 0 &&  !url.contains("http:") && !url.contains("https:"))
                {
                    url = "http://"+url;
                }

                if (url.length() > 0) {
                    //Note: Making sure softkeyboard is hide from WebView when click go
                    //is very important, otherwise softkeyboard will block the showing of
                    //webpage in WebView.
                    mUrl.clearFocus();
                    mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.location.href="+JSONObject.quote(url));
                }
            }
        }
    }

    public void clickMenu(View v) {
        Log.d("ContentShellActivityR", "dev: click menu button on reciever, v=" + v);
        // Works only when the config enables the menu button. Opening saves the focused view and
        // turns mouse mode off, and closing restores both.
        if (mShowMenuBtn == true) {
            if (mMenuLayout.isMenuVisible()) {
                mMenuLayout.hide();
                mInMouseMode = mLastInputMode;
                mCurrentFocusedView.requestFocus();
            } else {
                mUserLog.packUserLogMessage(UserLog.USER_ACTION_INVOKE_MENU, 0,
                        "", "", "", true);
                mCurrentFocusedView = getCurrentFocus();
                mMenuLayout.show();
                mMenuLayout.setDefaultFocusOnMenu();
                mInMouseMode = false;
            }
        }
    }
    public void clickHelp(View v) {
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.location.href='http://api.caster.example/html/information.html'");
    }
    public void clickZoom(View v) {
        // Toggles between 1.5 and 0 by feeding a fake pinch to the gesture receiver: start, one
        // scale at the screen centre, then end. Starting from the default 0, the first call sends
        // 1.5 and the next sends 0, and the icon changes to match.
        if(v != null) {
            ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
            if(iv != null) {
                if (mScaleFactor <= 1)
                    mScaleFactor = 1.5F;
                else
                    mScaleFactor = 0;
                mRemoteGuestureReceiver.deliverRemoteControlInfo("{\"type\":\"SCALE_START\"}");
                mRemoteGuestureReceiver.deliverRemoteControlInfo("{\"type\":\"SCALE_BY\",\"timeMs\":" + (System.currentTimeMillis() - 50) + ",\"focusX\":" + mScreenWidth / 2 +
                        ",\"focusY\":" + mScreenHeight / 2 + ",\"scaleFactor\":" + mScaleFactor + "}");
                mRemoteGuestureReceiver.deliverRemoteControlInfo("{\"type\":\"SCALE_END\",\"timeMs\":" + System.currentTimeMillis() + "}");
                if (mScaleFactor > 1)
                    iv.setImageResource(R.drawable.top_zoomin_selector);
                else
                    iv.setImageResource(R.drawable.top_zoomout_selector);
            }
        }
    }

    public float getCurrentScaleFactor(){
        return mScaleFactor;
    }

    public void hideTitlebar(boolean to_enable){
        View shell_title_margin = findViewById(R.id.title_bar_container);
        // true hides the bar, while false shows it only when the config has a title bar. The
        // window stays fullscreen in both cases.
        if (to_enable) {
            shell_title_margin.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (mHasTitleBar){
            shell_title_margin.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isTitleBarHide() {
        View shell_title_margin = findViewById(R.id.title_bar_container);
        return (shell_title_margin.getVisibility() == View.GONE);
    }

    public void configureNoTitleBar(){
        View shell_title_margin = findViewById(R.id.title_bar_container);
        shell_title_margin.setVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showWaitingAnimation(){
        // Used for downloads that pass the package prefix test. It starts the frame animation and
        // locks keys and remote input until hideWaitingAnimation.
        mWaitingAnimationView.setVisibility(View.VISIBLE);
        mBBMDownloading = true;
        FrameLayout anim_view_frame = (FrameLayout)mWaitingAnimationView.findViewById(R.id.BBM_loading_anim);
        ImageResourceManager.getInstance().loadAnimationImage(anim_view_frame,
                                                              org.chromium.content_shell.R.drawable.loading_anim);
        ImageView anim_view = (ImageView)anim_view_frame.getChildAt(0);
        AnimationDrawable loading_anim_drawable = (AnimationDrawable)anim_view.getDrawable();
        loading_anim_drawable.start();
        lockKeyboard(true);
        mRemoteGuestureReceiver.LockRemoteInput();
    }

    private void hideWaitingAnimation(){
        // Undoes showWaitingAnimation and closes the cancel dialog if it is open.
        mWaitingAnimationView.setVisibility(View.GONE);
        mBBMDownloading = false;
        if(mCancelLoadingDialog != null)
            mCancelLoadingDialog.cancel();
        FrameLayout anim_view_frame = (FrameLayout)mWaitingAnimationView.findViewById(R.id.BBM_loading_anim);
        ImageResourceManager.getInstance().unloadAnimationImage(anim_view_frame);
        lockKeyboard(false);
        mRemoteGuestureReceiver.UnlockRemoteInput();
    }
    private AutoUpdateTv mAutoUpdateTv;
    /**
     * Read by reportMoretvVideoStatus to decide whether a playing position should end the
     * buffering display.
     */
    private boolean mIsCircleAnimationVisible;

    // dialog to guide user to open and config network
    private Dialog mNetConfigDialog;

    // cmd line backup
    private String mNativeOriginCommandLine;
    
    private boolean mIsMoretvVideoPlaying = false;
    
    /**
     * A seek received before playback, applied once by onMoretvVideoPlaying. 0 means no seek is
     * pending.
     */
    private int mPreSeekTime = 0;
    /**
     * Page function that receives parsed video URLs. parseVideo may replace it, and it is reset
     * after each use.
     */
    private String playVideoByMoreTVCallback = "receiveAndDisplayMoretvVideo";

    private void hideCircleAnimView() {
        Log.i("ContentShellActivityR","zyl:hideCircleAnimView");
        // Does nothing while a video buffers, so callers that mean to end buffering clear
        // mIsVideoBuffering first.
        if (!mIsVideoBuffering) {
            mIsCircleAnimationVisible = false;
            LinearLayout pv = (LinearLayout) (mWaitingCircleView.getParent());
            TextView tv = (TextView) findViewById(R.id.loading_circle_percent);
            setTextForCircleAnim("");
            tv.setVisibility(View.GONE);
            pv.setVisibility(View.GONE);
            
            // On MoreTV pages, focus returns to the main iframe once loading ends.
            if(mLatestUrl.contains("moretv")){
                requestFocusOnIframe();
            }
        }
    }

    private void showCircleAnimView(int x, int y, int type) {
        mIsCircleAnimationVisible = true;

        // Screens at least 1280 dp wide use the large spinner with 30 sp text; smaller ones use
        // the small spinner with 20 sp.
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

        // The spinner's parent layout is moved so that its top-left corner sits at (x, y).
        LinearLayout pv = (LinearLayout) (mWaitingCircleView.getParent());

        pv.setX(x);
        pv.setY(y);

        pv.setVisibility(View.VISIBLE);
    }

    private void showCircleAnimView() {
        Log.i("ContentShellActivityR","zyl: showCircleAnimView");
        LinearLayout pv = (LinearLayout) (mWaitingCircleView.getParent());

        // Shows the circle again at its last position.
        showCircleAnimView((int)(pv.getX()), (int)(pv.getY()), 1);
    }
    
    public void showCenterCircleAnimaView() {
        // Centres the circle using the large spinner's measured size. Example: 1280 x 720 with a
        // 100 px spinner gives (590, 310). Before layout the size is 0, so the corner lands at the
        // screen centre.
        int top = mScreenHeight / 2 - mWaitingCircleView.getHeight() / 2;
        int left = mScreenWidth / 2 - mWaitingCircleView.getWidth() / 2;

        showCircleAnimView(left, top, 1);
    }

    public void launchNewTab(String target_url, String setting_json) {
        // Every navigation reloads the whole shell page. Windows close, caught keys are cleared,
        // multi-player is disabled and the socket server stops before the setting is applied.
        mShellManager.closeShellAllWindows();
        clearAllJsCatchedKeyCode();

        if (mSeldaNixTvBridgeClient != null) {
            mSeldaNixTvBridgeClient.disableMultiPlayers();
        }

        if (mSocketIoServerProxy != null) {
            mSocketIoServerProxy.stopServer();
        }

        mLatestTabSetting = setting_json;

        // The command line is changed before launchShell, and the title bar, mouse mode and
        // control page are adjusted from the same setting.
        alterRenderProcessCommandLine(setting_json);
        onTabSetting(setting_json);

        String load_url = null;

        // Example: target T loads <shell>?target_url=T, with T not URL-encoded.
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
        // Only a non-null setting changes the command line. A null one leaves the last applied
        // line in place.
        if (setting_json == null) {
            return;
        }

        // The original native line is captured once, so each tab starts from it rather than from
        // an earlier tab's changes.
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

                // true removes --enable-threaded-compositing and adds
                // --disable-impl-side-painting. false keeps the original line, which undoes an
                // earlier tab's change.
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

        // The native line is reset from the tokens split on spaces.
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

        // Each key is read in its own try, so a bad value for one key does not stop the others.
        // Missing keys fall back to a shown title bar and mouse mode on.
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
        // The kill pass runs on a new thread so that it stays off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearMyMemory(ContentShellActivity.this);
            }
        }).start();
    }
    public void clearMyMemory(Context context) {
        PackageManager pm = context.getPackageManager();
        // Needs the KILL_BACKGROUND_PROCESSES permission; without it only an error is logged.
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
                   // Only processes less important than visible, which means a larger importance
                   // value, are killed. Packages whose names contain chromium.cast are skipped.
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
        // Example: 536870912 bytes gives 512.
        return  mi.availMem / (1024 * 1024);// In units of MB
    }

    public void softwareUpdate(){
        // A manual check works only after the bridge's inited callback has created the updater.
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
        // Arrives on the main thread as message 7. Nothing happens without a content view, and
        // every command first gives focus back to the main iframe.
        if (mContentViewProxy == null ||
            mContentViewProxy.getContentView() == null) {

            return;
        }
        requestFocusOnIframe();
        try {
            JSONObject json  = new JSONObject(cmd);
            String command = json.getString("cmd");

            // A setUrl of "null", in any letter case, reports a play error instead of playing.
            if (command.equals("setUrl")) {
                String url = json.getString("url");
                if (url.equalsIgnoreCase("null")) {
                    mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.playErrorCallback()");
                } else {
                    // After this call the callback name is reset to the default.
                    mContentViewProxy.evaluateJavaScript(playVideoByMoreTVCallback + "(" + JSONObject.quote(url) + ")");
                    playVideoByMoreTVCallback = "receiveAndDisplayMoretvVideo";
                }
            } else if (command.equals("seek")) {
                int time = json.getInt("time");

                // A seek before playback starts is stored and later applied by
                // onMoretvVideoPlaying.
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

                // Mode 1 and unknown modes keep "origin". Example: mode 3 gives '16:9'.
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

                // -1 for width or height stands for 1280 or 720.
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
        // VideoParser calls this through the reflected method that VideoParserProxy registered.
        // Message 7 carries the JSON under "cmd" to the main thread.
        Message handler_msg = new Message();
        handler_msg.what = 7;
        Bundle data_obj = new Bundle();
        data_obj.putString("cmd", cmd);
        handler_msg.setData(data_obj);
        mMainThreadHandler.sendMessage(handler_msg);

    }
    private void simulateBackKey() {
        // BACK is injected through instrumentation, so it passes through the whole key path,
        // including onKeyUp's MoreTV exit branch.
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
            // runJs prefixes the code with the active MoreTV window's path. With neither MoreTV
            // state active the code is dropped and an empty script is evaluated.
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
                // exitApp sets mExitMoretv and then injects BACK, so onKeyUp closes the MoreTV
                // iframe.
                mExitMoretv=true;
                simulateBackKey();
            } else if (command.equals("hideProgress")) {
                hideCircleAnimView();
            } else if (command.equals("loadProgress")) {
                int x = json.getInt("x");
                int y = json.getInt("y");
                int type = json.getInt("type");
                Log.d("ContentShellActivityR","zyl:loadprogress,x="+x+",y="+y+",type="+type);
                // Coordinates are given in a 1280 x 720 space and scaled to the screen. Example on
                // 1920 x 1080: (640, 360) becomes (960, 540).
                showCircleAnimView(mScreenWidth*x/1280, mScreenHeight*y/720, type);
            }

        } catch (JSONException e) {
            Log.e("ContentShellActivityR", "getextra json str: JSON error");
        }

    }

    private void reportNetworkTypeStatus(final String linkstatus, final String linkTypeName) {
        // Posted to the main thread, so callers may be on any thread. The JSON text is placed
        // inside single quotes in the script call.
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
                // Each call starts its own thread. A failure clears the flag at once and sends
                // message 5. Success sets the flag 500 ms later on the main thread and closes the
                // loading circle and the network dialog.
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
        // Only an HTTP 200 from a fixed public URL counts as reachable; any other code or an
        // IOException counts as unreachable. The 3-second limit applies only to connecting.
        boolean reachable = false;

        try {
            URL url = new URL("http://www.baidu.com");
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setConnectTimeout(3000);
            urlc.connect();

            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reachable = true;
            }
            urlc.disconnect();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return reachable;
    }

    private void launchNetworkOptions() {
        // Opens the system wireless settings for a result; onActivityResult only forwards it.
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        this.startActivityForResult(intent, 0);
    }

    private void showNetworkConfigDialog() {
        // At most one dialog exists: a call while one is shown does nothing. The dismiss listener
        // clears the field, so a later call can show a new dialog.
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
                    mNetConfigDialog = null;
                }
            });
        }

    }
    private void closeNetworkConfigDialog() {
        // The listener is removed first and the field cleared directly, so dismissing does not run
        // the listener.
        if (mNetConfigDialog != null) {
            mNetConfigDialog.setOnDismissListener(null);
            mNetConfigDialog.dismiss();
            mNetConfigDialog = null;
        }
    }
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
        // The page is told "start" before the download begins.
        notifyDownloadStatus("start","");
        downloadGameResource();
    }

    private void downloadGameResource() {
        // The listener's callbacks map onto local handlers for finish, progress and failure, plus
        // a download-needed case that sends the page to the download page.
        mGameDownload.StartDownload(mGamePackageName, 11,
                new GameDownload.StatusListener() {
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

        // The package name is copied because the field is cleared at the end of this method,
        // before the button can be pressed.
        final String game_package_name = mGamePackageName;
        final DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (game_package_name.indexOf("com.ci123.") == 0) {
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
        mGamePackageName = "";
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
        // stopDownload is called after the busy indicator and package name are reset.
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

    public void onHideRemoteVideo() {
        Log.i("ContentShellActivityR", "zyl:onHideRemoteVideo");

        // The buffering flag is cleared first because hideCircleAnimView does nothing while it is
        // set.
        mIsVideoBuffering = false;
        hideCircleAnimView();
        requestFocusOnIframe();

    }

    public void onHideRemoteAudio() {
        Log.i("ContentShellActivityR", "zyl:onHideRemoteAudio");

        // Both buffering flags are cleared, but hideCircleAnimView checks only the video flag.
        mIsVideoBuffering = false;
        mIsAudioBuffering = false;

        hideCircleAnimView();

        requestFocusOnIframe();
    }

    public void onHideMoretvVideo(final String reason) {
        Log.d("ContentShellActivityR", "moretv quit reason=" + reason);

        // Reasons other than "end" and "error" only hide the animation and reset the playing
        // state. Nothing is reported to the player or the user log.
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs 100 ms later on the main thread. The flag is cleared first so the circle
                // can hide.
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

    public void onPlayMoretvVideo() {
        // After 500 ms the player is told playback started and mIsMoretvVideoPlaying is set, so
        // later seeks apply directly instead of being stored.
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
        // Tells the player 100 ms later that buffering ended. The circle is left to
        // reportMoretvVideoStatus and the hide calls.
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMediaPlayerImplSeldanix.indicateBufferDone();
                requestFocusOnIframe();
            }

        }, 100);
    }

    public void onStartBufferVideo() {
        // The flag is set before the circle shows, which keeps hideCircleAnimView from closing it
        // until buffering is cleared.
        mMainThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mIsVideoBuffering = true;
                showCircleAnimView();
            }

        }, 100);
    }

    public void onStartBufferAudio() {
        // The audio flag does not stop hideCircleAnimView; only the video flag does.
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
        long touchTime = SystemClock.uptimeMillis();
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
        long touchTime = SystemClock.uptimeMillis();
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

    private long mLastDebugTimeStamp;
    private NanoHttpServer mHttpServer;
    private int mPort;
    private NetworkInfo mActiveNetInfo;
    private String mMoretvKeyword;
    private Date mEnterTime;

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
        // Each retry posts a new runnable 1000 ms later, and the ready check uses the system-JS
        // flag set through the JavaScript bridge. The script then runs on the content view itself,
        // not through the proxy.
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
        // These flags choose the BACK action in onKeyUp: hiding the cast video or image comes
        // before any navigation.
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
        // BACK and MENU go to the MoreTV iframe while this is set, until exitMoretvIframe clears
        // it.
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
        // While set, page-caught keys go to the live TV iframe instead of the main one.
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
        // The main iframe gets display 'block' back here, while exitMoretvIframe restores the
        // empty value.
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

    // Broadcast receiver for the payment result of the third-party web app
    public class SeldanixPaymentResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is sent to the page and stored. A non-empty mResult stops
            // dispatchKeyEvent from reporting a cancel when BACK closes the payment.
            String result = intent.getStringExtra("result");
            setPaymentResultToWebApp(result);
            mResult = result;
        }
    }

    // Broadcast receiver to determine if app is connected to internet or not
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // Registered in doInternalResume for connectivity changes. The loading circle is
            // hidden first, unless a video is buffering.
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
                Toast.makeText(context, getResources().getString(R.string.networkrecinnect), Toast.LENGTH_SHORT).show();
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
}

package org.chromium.caster_receiver_apk;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ContentShellActivity extends Activity implements
        ShellLoadingCoverClient, ContentVideoViewAssistant,
        CommonFunc.OnCommonFuncListener, NetSpeed.OnNetSpeedRefreshListener,
        RemoteGuestureReceiver.OnRemoteGestureListener, AssetsFileExtractor.extractorListener,
        RemoteGuestureReceiver.KeyboardDeleate, NavigationDelegate.navigationOp,
        MediaPlayerImplSeldanixProxy.MoreTvPlayerControl, UtilsImplSeldanixProxy.UtilsFeedbackChannel,
        VideoParserProxy.VideoCrackerControl {

    private int mScreenWidth;
    private int mScreenHeight;
    private float mDpiScale;
    private int mTopBarHeight;
    private String mProductionMode = "browser";

    private String mIFrameShellUrl;

    private String mSystemJsLocation;
    private String mStartupUrl;

    private String homePageUrl;
    private String mLatestUrl;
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
    private List<Integer> mJavascriptCatchedKey;
    private String mLinkTypeName;
    private String mLinkstatus;

    private android.os.Handler mMainThreadHandler = new android.os.Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            handleMainThreadMessage(msg);
        }
    };

    private RemoteGuestureReceiver mRemoteGuestureReceiver;

    private boolean mIsActivityReady = false;
    private boolean mAssetExtractDone;

    private boolean mActivityIsPaused;
    private boolean mShutdownWhenPaused;
    private boolean mPrepareToLaunchMoretvController;
    private boolean mHasPopupChildActivity;
    private boolean mNeedKeepAlive;


    public static class GlobalHandlers{
        public CursorService mCursorService = null;
    }

    private static GlobalHandlers mGlobalHandlers = null;

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onExtractDone(boolean is_success) {
        if (!is_success) {
            Log.e("ContentShellActivityR", "onExtractDone(): extract assets failed");
            exitSeldanix();
            return;
        }

        if(!mAssetsFileExtractor.isNewAssets()) {
            mStartupScreenControl.startPrepareAdScreen();
        }

        mAssetExtractDone = true;
        Bundle saved_instance_state = mSavedInstanceState;
        mSavedInstanceState = null;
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
        return mLatestUrl.indexOf(homePageUrl) < 0;
    }
    @Override
    public boolean navCanGoForward() {
        if (mLatestUrl.indexOf(homePageUrl) >= 0) {
            return mUrlBeforeBackHome != null;
        } else {
            return mContentViewProxy.canGoForward();
        }
    }
    @Override
    public void navGoBack() {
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
                launchNewTab(mUrlBeforeBackHome, mTabSettingBeforeBackHome);
            }
        } else if (mContentViewProxy.canGoForward()) {
            mContentViewProxy.goForward();
        }
    }

    @Override
    public void navBackToHomePage() {
        launchNewTab(homePageUrl,
                "{\"full_screen_mode\":false,\"disable_mouse_mode\":true}");
    }

    @Override
    public void navToNewUrl(String url) {
        launchNewTab(url, null);
    }
    /*  navigator_operation (END)  */

    public static GlobalHandlers getSingletonGlobalHandlers() {
        if (mGlobalHandlers == null) {
            mGlobalHandlers = new GlobalHandlers();
        }
        return mGlobalHandlers;
    }

    ///////////////////////////////////////////////////////////////////////////
    private void LoadStartupParameter() {
        try {
            InputStream is = getAssets().open("startup_parameters.cfg");
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            while (true) {
                int read_char = is.read();
                if (read_char == -1) {
                    break;
                }

                // remove \r\n\t, make the string arguments valid.
                if (read_char == '\n' || read_char == '\t') {
                    outStream.write(' ');
                } else if (read_char != '\r') {
                    outStream.write(read_char);
                }
            }

            if (mSystemJsLocation.isEmpty()) {
                mIFrameShellUrl = "file:///data/data/" + getPackageName() + "/asset_res/my_app.html";
            } else {
                mIFrameShellUrl = mSystemJsLocation;
            }

            StringBuilder cfg_string_builder = new StringBuilder();
            cfg_string_builder.append(outStream.toString());
            cfg_string_builder.append(" --start-url=");
            cfg_string_builder.append(mIFrameShellUrl);
            if (!mStartupUrl.isEmpty()) {
                cfg_string_builder.append("?target_url=");
                cfg_string_builder.append(mStartupUrl);
            }

            String extra_parameter = LoadExtraStartupParameter();
            if (extra_parameter != null) {
                cfg_string_builder.append(" ");
                cfg_string_builder.append(extra_parameter);
                cfg_string_builder.append(" ");
            }

            if (getDeviceName().indexOf("lenovo") >= 0) {
                cfg_string_builder.append(" --disable-webaudio");
            }

            String all = cfg_string_builder.toString();
            all = all.replaceAll("\n", " ");
            Log.w("ContentShellActivity", "==>DevDebug: all= " + all);

            String[] my_command_line = all.split(" ");
            CommandLine.getInstance().appendSwitchesAndArguments(my_command_line);
        } catch (IOException e) {
            Log.w("ContentShellActivity", "==>DevDebug:LoadStartupParameter IO error ");
        } catch (Exception e) {
            Log.e("ContentShellActivity", "==>DevDebug:LoadStartupParameter lang error ");
        }
    }

    private String LoadExtraStartupParameter() {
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
        try {
            FileOutputStream fos = openFileOutput(file_name,0);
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
        mHasPopupChildActivity = true;
    }

    public void keepAliveWhenPaused() {
        mNeedKeepAlive = true;
    }

    public void startingMoretv(String controller_url){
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
        if (mShutdownWhenPaused && mHasPopupChildActivity==false && mNeedKeepAlive==false) {
            shutdownActivity();
        }
    }

    public void shutdownActivity() {
        Log.i("ContentShellActivityR", "shutdownActivity()");
        prepareToExit();
    }

    public void onCloseStartupScreen() {
        mIsActivityReady = true;
        mSeldaNixTvBridgeClient.notifyActivityReady();

        mRemoteGuestureReceiver.UnlockRemoteInput();
        // 解锁键盘
        lockKeyboard(false);
    }

    public void indicateSwitchToGameActivity() {
        Log.i("ContentShellActivityR", "indicateSwitchToGameActivity");

        // save in shared preference mem...
        SharedPreferences mPrefs = getSharedPreferences("startup_image", 0);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        int game_start = 1;
        mEditor.putInt("game_start", game_start);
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
        mJavascriptCatchedKey.add(Integer.valueOf(keyCode));
    }

    public void onJsPassthroughCatchedKeyCode(KeyEvent event) {
        super.dispatchKeyEvent(event);
    }

    private void clearAllJsCatchedKeyCode() {
        mJavascriptCatchedKey.clear();
    }

    // 更新页面监控悬浮框网速值
    private String mNetSpeedValue;

    private Handler mInstrumentationHandler = null;
    public SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;

    // handler messages from mMainThreadHandler in main thread.
    private void handleMainThreadMessage(Message handler_msg) {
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
                    if (speed < 1024) {
                        mNetSpeedValue = df_K.format(speed) + "K/s";
                    } else {
                        mNetSpeedValue = df_M.format(speed / 1024f) + "M/s";
                    }
                    tv_speed_view.setText(mNetSpeedValue);
                    if (mIsVideoBuffering) {
                        setTextForCircleAnim(mNetSpeedValue);
                    }
                }
                break;
            case 4: // give focus to the title bar
                mTitleBar.getFocusForTitleBar();
                break;
            case 5: { // network is disconnected
                Toast.makeText(this,
                        getResources().getString(R.string.TVnetworkanomalies),
                        Toast.LENGTH_LONG).show();
                hideCircleAnimView();
                showNetworkConfigDialog();

                String js_code = "iframe_page_cast_" + ".style.backgroundImage=\"url(bg_disconnected.jpg)\"";
                Log.i("ContentShellActivityR", "ensuredEvalScript NetworkChangeReceiver js_code=" + js_code);
                ensuredEvalScript(js_code, 0);

                testInternetInThread();
                mLinkstatus = "2";
                reportNetworkTypeStatus(mLinkstatus, mLinkTypeName);
            }
            break;
            case 6: { // application control command
                String utils_cmd = data_obj.getString("cmd");
                handleMoreTVUtilsCommand(utils_cmd);
            }
            break;

            case 7: { // native player control command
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
        final String app_ = app;
        Intent intent = getPackageManager().getLaunchIntentForPackage(app);
        if (intent != null) {

            startActivity(intent);
        } else {
            DialogInterface.OnClickListener pos_listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {

                    Uri uri = null;
                    if (app_.equals("com.trans.gamehall")) {
                        uri = Uri.parse("http://203.0.113.10/Release/AndroidGameHall-debug-unaligned.apk");
                    }
                    if (app_.equals("com.skyworth.gamecenter")) {
                        uri = Uri.parse("http://203.0.113.10/Release/HealthCampaignPlatformTVOS.apk");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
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
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mDpiScale = dm.density;

        final float ANDROID_WINDOW_TITLE_BAR_DP = 40.0f;
        mTopBarHeight = (int) (ANDROID_WINDOW_TITLE_BAR_DP * mDpiScale + 0.5f);
    }

    /// wave effect start
    private ImageView mTouchWaveView;
    private AnimationSet mTouchPointAnimation;

    private void InitTouchPointAnimation() {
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

        FrameLayout over_layer = (FrameLayout) findViewById(R.id.over_layer);
        mTouchWaveView = new ImageView(this);
        mTouchWaveView.setScaleType(ImageView.ScaleType.FIT_XY);
        mTouchWaveView.setImageResource(R.drawable.click_wave);
        over_layer.addView(mTouchWaveView,
                new android.widget.FrameLayout.LayoutParams((int) (mDpiScale * 100), (int)(mDpiScale * 100)));
        mTouchWaveView.setVisibility(View.INVISIBLE);

        mTouchPointAnimation = new AnimationSet(true);
        mTouchPointAnimation.addAnimation(scale_animate);
        mTouchPointAnimation.addAnimation(alpha_animatin);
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
        hideMenuWhenUserClickElseWhere(x_px, y_px);
        mInstrumentationHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActivityIsPaused == false) {
                    long current_time = System.currentTimeMillis() - 50;
                    MotionEvent downEvent = MotionEvent.obtain(current_time,
                            current_time, MotionEvent.ACTION_DOWN, x_px,
                            y_px, 0);
                    MotionEvent upEvent = MotionEvent.obtain(
                            current_time, current_time + 50,
                            MotionEvent.ACTION_UP, x_px, y_px, 0);
                    mInstrumentation.sendPointerSync(downEvent);
                    mInstrumentation.sendPointerSync(upEvent);
                    downEvent.recycle();
                    upEvent.recycle();
                }
            }
        });
    }

    public void tapOnShellPosition(int x_px, int y_px){
        tapOnPosition(x_px, y_px + mTopBarHeight);
    }

}

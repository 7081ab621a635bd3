package org.chromium.caster_receiver_apk;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import cn.seldanix.customDialog.CustomDialog;
import com.flurry.android.FlurryAgent;
import com.seldanix.moretvadapterProxy.MediaPlayerImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.UtilsImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.VideoParserProxy;
import com.umeng.analytics.MobclickAgent;
import org.chromium.base.MemoryPressureListener;
import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.ContentVideoViewAssistant;
import org.chromium.content.browser.ContentView;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.NavigationDelegate;
import org.chromium.content.browser.RemoteGuestureReceiver;
import org.chromium.content.browser.ShellLoadingCoverClient;
import org.chromium.content.browser.TracingIntentHandler;
import org.chromium.content.common.NetSpeed;
import org.chromium.content_shell.AssetsFileExtractor;
import org.chromium.content_shell.JsDialog;
import org.chromium.content_shell.Shell;
import org.chromium.content_shell.ShellManager;
import org.chromium.ui.WindowAndroid;
import org.chromium.userlog.CommonFunc;

/**
 * Activity for managing the Content Shell.
 */
public class ContentShellActivity extends Activity
        implements ShellLoadingCoverClient, ContentVideoViewAssistant,
            CommonFunc.OnCommonFuncListener,
            NetSpeed.OnNetSpeedRefreshListener,
            RemoteGuestureReceiver.OnRemoteGestureListener,
            AssetsFileExtractor.extractorListener,
            RemoteGuestureReceiver.KeyboardDeleate,
            NavigationDelegate.navigationOp,
            MediaPlayerImplSeldanixProxy.MoreTvPlayerControl,
            UtilsImplSeldanixProxy.UtilsFeedbackChannel,
            VideoParserProxy.VideoCrackerControl {

    private static final String TAG = "ContentShellActivityR";
    //  Handlers for all the user actions
    private RemoteGuestureReceiver mRemoteGuestureReceiver;

    private Activity mActivity = this;

    private int mScreenHeight;

    private WindowAndroid mWindowAndroid;

    private ShellManager mShellManager;

    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mAdotSucceedReceiver ;
    private BroadcastReceiver mAdotFailReceiver ;
    private NetworkChangeReceiver mNetReceiver;

    private ContentViewProxy mContentViewProxy;

    private JsDialog mJsDialog;

    private boolean mIsNetworkConnected = false;
    private boolean mIsPayActivityExist = false;
    private boolean mHasPopupChildActivity = false;

    private boolean mNeedKeepAlive = false;
    private boolean mPrepareToLaunchMoretvController = false;

    private boolean mCastingVideo = false;
    private boolean mCastingImage = false;
    private ActivityLifeCycleListener mActivityLifeCycleListener;

    private Handler mMainThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleMainThreadMessage(msg);
        }
    };
    private int mTimeoutShutDownToken = 1;

    private NetSpeed mNetSpeed;

    private String mLatestUrl;

    private MenuLayoutView mMenuLayout;

    private Dialog dialog_exit;

    private int mLastKeyDownCode;
    private long mLastKeyDownTime;

    private NativeImeVisibleSensor mNativeImeVisibleSensor;

    private float mDpiScale;

    private boolean mAssetExtractDone = false;
    private boolean mActivityIsPaused  = false;

    private String homePageUrl;

    private boolean mIsVideoBuffering;

    private boolean mExitMoretv = false;
    private String playVideoByADotCallback;
    private boolean mIsMoretvActive = false;

    // True while the moretv page runs in the iframe of the main page.
    private boolean mIsMoretvInMainIframeActive = false;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.i(TAG, "onkeyup, keycode=" + keyCode);

        boolean handled = true;

        // Key events are swallowed until the assets are extracted.
        if (!mAssetExtractDone) {
            return handled;
        }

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
                        Button negative = ((CustomDialog) dialog_exit).getButton(Dialog.BUTTON_NEGATIVE);
                        negative.requestFocus();
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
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
            return handled;
        }

        switch (keyCode) {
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
        if (mAssetExtractDone == true) {
          String[] command_line = getCommandLineParamsFromIntent(intent);
          if (command_line != null) {
              Log.i(TAG, "Ignoring command line params: can only be set when creating"
                      + " the activity.");
          }

          if ("org.chromium.content_shell.action.ACTION_LOW_MEMORY".equals(intent.getAction())) {
              MemoryPressureListener.simulateMemoryPressureSignal(80);
          } else if ("org.chromium.content_shell.action.ACTION_TRIM_MEMORY_MODERATE".equals(intent.getAction())) {
              MemoryPressureListener.simulateMemoryPressureSignal(60);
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
        mActivityIsPaused = true;
        Log.i(TAG, "kpm: onPause");
        if(mAssetExtractDone) {
          if (mMousePointerView != null) {
              mMousePointerView.turnCursorServiceOff();
          }

          ContentView view = mContentViewProxy.getContentView();
          if (view != null && !mIsPayActivityExist) {
              view.onActivityPause();
          }

          if (mPrepareToLaunchMoretvController) {
              mPrepareToLaunchMoretvController = false;
              if (!mNeedKeepAlive) {
                  SharedPreferences mPrefs = getSharedPreferences("startup_image", 0);
                  SharedPreferences.Editor mEditor = mPrefs.edit();
                  mEditor.putInt("game_start", 1);
                  mEditor.commit();
              }
          }

          super.onPause();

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

        mActivityIsPaused = false;
        mHasPopupChildActivity = false;
        mNeedKeepAlive = false;

        if (mAssetExtractDone == true) {
          doInternalResume();
        }
        mTimeoutShutDownToken++;
    }

    private void doInternalResume() {

      ContentView view = mContentViewProxy.getContentView();
      if (view != null) {
          view.onActivityResume();
      }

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

      IntentFilter iflt = new IntentFilter("com.rockitv.action.PARSE_VIDEO_OK");
      iflt.addAction("com.rockitv.action.PARSE_VIDEO_OK");
      mAdotSucceedReceiver = new BroadcastReceiver() {   //register receiver for adot video parsing.
          @Override
          public void onReceive(Context context, Intent intent) {
              String url = intent.getStringExtra("url");
              Log.d(TAG, "kpm: video url from adot is:" + url);
              // escape the url so it stays inside the quoted script argument
              String escaped_url = String.valueOf(url).replace("\\", "\\\\").replace("'", "\\'");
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

    private int mScreenWidth;

    private boolean mIsSwiped;

    private MousePointerView mMousePointerView;

    private void flipPageUseFakedSwipeEvent(int dx, int dy) {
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
        if (mLatestUrl.equals(homePageUrl)) {
            findViewById(R.id.gradient_blue_bottom).setVisibility(View.GONE);
            findViewById(R.id.gradient_blue_top).setVisibility(View.GONE);
            if (mMousePointerView != null) mMousePointerView.onScrollHintHide();
            return;
        }
        int current_y = mMousePointerView.getPointerY();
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
        mKeyboardLocked = to_lock;
    }

    public boolean isLastClickFromPhone() {
        if (mRemoteGuestureReceiver != null) {
            return mRemoteGuestureReceiver.isLastClickFromPhone();
        } else {
            return false;
        }
    }
}

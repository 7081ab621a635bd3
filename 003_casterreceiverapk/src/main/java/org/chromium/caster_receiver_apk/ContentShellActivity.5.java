package org.chromium.caster_receiver_apk;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import cn.seldanix.customDialog.CustomDialog;
import cn.seldanix.process_utils.ImageResourceManager;
import com.seldanix.moretvadapterProxy.MediaPlayerImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.UtilsImplSeldanixProxy;
import com.seldanix.moretvadapterProxy.VideoParserProxy;
import com.seldanix.service_client.ImeReceiverPin;
import java.util.List;
import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.ContentVideoViewAssistant;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.DialogTouchEventProxy;
import org.chromium.content.browser.NavigationDelegate;
import org.chromium.content.browser.RemoteGuestureReceiver;
import org.chromium.content.browser.ShellLoadingCoverClient;
import org.chromium.content.browser.StatusSyncReceiver;
import org.chromium.content.common.NetSpeed;
import org.chromium.content_shell.AssetsFileExtractor;
import org.chromium.content_shell.Shell;
import org.chromium.userlog.CommonFunc;
import org.chromium.userlog.UserLog;

public class ContentShellActivity extends Activity implements ShellLoadingCoverClient,
        ContentVideoViewAssistant, CommonFunc.OnCommonFuncListener,
        NetSpeed.OnNetSpeedRefreshListener, RemoteGuestureReceiver.OnRemoteGestureListener,
        AssetsFileExtractor.extractorListener, RemoteGuestureReceiver.KeyboardDeleate,
        NavigationDelegate.navigationOp, MediaPlayerImplSeldanixProxy.MoreTvPlayerControl,
        UtilsImplSeldanixProxy.UtilsFeedbackChannel,
        VideoParserProxy.VideoCrackerControl
{
    private ContentViewProxy mContentViewProxy;
    private StatusSyncReceiver mStatusSyncReceiver;
    private UserLog mUserLog;
    private RemoteGuestureReceiver mRemoteGuestureReceiver;
    private int mScreenWidth;
    private int mScreenHeight;
    private MenuLayoutView mMenuLayout;
    private MousePointerView mMousePointerView;
    private int mLastKeyAction;
    private int mLastKeyCode;
    private String mWebsiteTitle;
    private String mLatestUrl;
    private String mLastUrl;
    private String homePageUrl;
    private EditText mUrl;
    private  View mCurrentFocusedView;
    private  boolean mInMouseMode;
    private  boolean mLastInputMode;
    private  boolean mIsFullscreenVideo;
    private  boolean mHasTitleBar;
    public boolean mShowMenuBtn;
    private boolean mAssetExtractDone;
    private boolean mKeyboardLocked;
    private boolean mBBMDownloading;
    private Dialog mCancelLoadingDialog;
    private boolean mLockTouchDispatchBeforeUp;
    private float mScaleFactor;
    private boolean mIsPayActivityExist;
    private String mPaymentCnyAmount;
    private String mThirdPartyAppID;
    private String mResult;
    private List<Integer> mJavascriptCatchedKey;
    private LinearLayout mWaitingAnimationView;
    private boolean mIsLiveTvIframeActive;
    private DialogTouchEventProxy mDialogTouchEventProxy;
    private Handler mMainThreadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            handleMainThreadMessage(msg);
        }
    };
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        int key_code = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            //in case there are two successive key down event
            mLastKeyDownCode = key_code;
            if ((key_code == KeyEvent.KEYCODE_DPAD_CENTER ||
                key_code == KeyEvent.KEYCODE_ENTER)){
                // a second center/enter key down within 500 ms is dropped
                if (mLastKeyDownCode == key_code &&
                    System.currentTimeMillis() - mLastKeyDownTime < 500L){
                    // drop the key event
                    return true;
                }
                if (mLastKeyDownTime == 0)
                    mLastKeyDownTime = System.currentTimeMillis();
            } else {
                mLastKeyDownTime = 0;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP){
            if (key_code != mLastKeyDownCode){
                // drop the key event
                return true;
            }
        }
        if (!mAssetExtractDone)
            return true;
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
                mRemoteGuestureReceiver.setLastClickFromFromKeyboard();
            }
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

            if (!mInMouseMode) {
                long timeStamp = System.currentTimeMillis();
                String mouse_info = "{\"type\":\"MOUSE_OFF\",\"timeMs\":" + timeStamp + "}";
                mRemoteGuestureReceiver.deliverRemoteControlInfo(mouse_info);
                return super.dispatchKeyEvent(event);
            }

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
                int adjustScreenWidth = (int) ((double) mScreenWidth / 1.5);
                int adjustScreenHeight = (int) ((double) mScreenHeight / 1.5);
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
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mRemoteGuestureReceiver != null) {
                    mRemoteGuestureReceiver.deliverRemoteControllBreak();
                }
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_ENTER:
                        return true;
                    default:
                        break;
                }
            }
            mLastKeyAction = event.getAction();
            mLastKeyCode = event.getKeyCode();
            if (!is_process) {
                return super.dispatchKeyEvent(event);
            } else
                return true;
        }
    }

    private int mLastKeyDownCode;
    private long mLastKeyDownTime;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        if (!mAssetExtractDone){
            return true;
        }
        if (clearPosterScreen()){
            //drop the event
            mLockTouchDispatchBeforeUp = true;
            return false;
        }
        if (mLockTouchDispatchBeforeUp && ev.getAction() == MotionEvent.ACTION_UP){
            mLockTouchDispatchBeforeUp = false;
            return false;
        }
        if (mDialogTouchEventProxy != null && mDialogTouchEventProxy.hasActiveDialog()){
            boolean handled = mDialogTouchEventProxy.dispatchTouchEvent(ev);
            if (handled)
                dismissTouchPointAnimation();
            return true;
        }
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
        boolean navCanGoBack = NavigationDelegate.navCanGoBack();
        boolean navCanGoForward = NavigationDelegate.navCanGoForward();
        mMenuLayout.updateBackForwardImageResource(navCanGoBack, navCanGoForward);
    }
     
    public void updateWebPageTitle(String title) {
        mWebsiteTitle = title;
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
        mLastInputMode = !state;
        if (mMenuLayout.isMenuVisible() == false && !mIsFullscreenVideo ){
            mInMouseMode = mLastInputMode;
        }
    }
    public void moveFocusToTitleBar(){
        Message handler_msg = new Message();
        // request focus on the title bar
        handler_msg.what = 4;
        mMainThreadHandler.sendMessage(handler_msg);
    }
    public void clickBack(View view){
        Log.d("ContentShellActivityR", "dev:click back button");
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
                mContentViewProxy.evaluateJavaScript("AppContextReciever.invokeBaiduSearch('"+url+"')");
            }
            else{
                if (url.length() > 0 &&  !url.contains("http:"))
                {
                    url = "http://"+url;
                }

                if (url.length() > 0) {
                    //Note: Making sure softkeyboard is hide from WebView when click go
                    //is very important, otherwise softkeyboard will block the showing of
                    //webpage in WebView.
                    mUrl.clearFocus();
                    mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.location.href='"+url+"'");
                }
            }
        }
    }

    public void clickMenu(View v) {
        Log.d("ContentShellActivityR", "dev: click menu button on reciever, v=" + v);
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
        mWaitingAnimationView.setVisibility(View.GONE);
        mBBMDownloading = false;
        if(mCancelLoadingDialog != null)
            mCancelLoadingDialog.cancel();
        FrameLayout anim_view_frame = (FrameLayout)mWaitingAnimationView.findViewById(R.id.BBM_loading_anim);
        ImageResourceManager.getInstance().unloadAnimationImage(anim_view_frame);
        lockKeyboard(false);
        mRemoteGuestureReceiver.UnlockRemoteInput();
    }

}

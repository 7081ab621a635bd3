package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.NavigationDelegate;

/**
 * The menu (the root of menu_layout): a column of buttons, hidden until
 * shown. The buttons call the activity through android:onClick; Back and Forward are enabled
 * only when there is a page to go to. "Address" opens the title bar's address bar, which the
 * menu closes again when it goes away.
 */
public class MenuLayoutView extends FrameLayout {
    private ContentShellActivity mActivity;
    private View mMenuContent;
    private View mBackButton;
    private View mForwardButton;
    private boolean mAddressBarVisible = false;
    private boolean mTitleBarHadAddressBar = false;

    public MenuLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initial(ContentShellActivity activity) {
        mActivity = activity;
        mMenuContent = findViewById(R.id.menu_layout_content);
        mBackButton = findViewById(R.id.menu_back);
        mForwardButton = findViewById(R.id.menu_forward);
    }

    public boolean isMenuVisible() {
        return mMenuContent.getVisibility() == View.VISIBLE;
    }

    public void show() {
        updateBackForwardImageResource(NavigationDelegate.navCanGoBack(),
                NavigationDelegate.navCanGoForward());
        mMenuContent.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mMenuContent.setVisibility(View.GONE);
        hideAddressBar();
    }

    /** Focuses the menu's first focusable button. */
    public void setDefaultFocusOnMenu() {
        mMenuContent.requestFocus();
    }

    public boolean isAddressBarVisible() {
        return mAddressBarVisible;
    }

    public void showAddressBar() {
        TitleBar title_bar = (TitleBar) mActivity.findViewById(R.id.title_bar);
        mTitleBarHadAddressBar = title_bar.hasAddressBar();
        title_bar.showAddressBar();
        mActivity.findViewById(R.id.url_search_id).requestFocus();
        mAddressBarVisible = true;
    }

    public void hideAddressBar() {
        if (!mAddressBarVisible) {
            return;
        }
        mAddressBarVisible = false;
        if (!mTitleBarHadAddressBar) {
            ((TitleBar) mActivity.findViewById(R.id.title_bar)).hideAddressBar();
        }
        if (isMenuVisible()) {
            setDefaultFocusOnMenu();
        }
    }

    public void updateBackForwardImageResource(boolean can_back, boolean can_forward) {
        mBackButton.setEnabled(can_back);
        mForwardButton.setEnabled(can_forward);
    }

    public boolean canNavigateBack() {
        return mBackButton.isEnabled();
    }

    public boolean canNavigateForward() {
        return mForwardButton.isEnabled();
    }
}

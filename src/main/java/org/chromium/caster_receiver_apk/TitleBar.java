package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.chromium.caster_receiver_resource.R;

/**
 * The title bar at the top of the screen (the root of content_title_bar): the title,
 * the address bar with its Go button, the phone id, the time and the Zoom, Help and Menu
 * buttons. The buttons call the activity through android:onClick.
 */
public class TitleBar extends LinearLayout {
    private TextView mTitleView;
    private View mAddressBar;
    private View mMenuButton;
    private View mHelpButton;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initial(ContentShellActivity activity) {
        mTitleView = (TextView) findViewById(R.id.title_text);
        mAddressBar = findViewById(R.id.title_address_bar);
        mMenuButton = findViewById(R.id.menu_id);
        mHelpButton = findViewById(R.id.help_id);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void hideMenuButton() {
        mMenuButton.setVisibility(View.GONE);
    }

    public void hideHelpButton() {
        mHelpButton.setVisibility(View.GONE);
    }

    public void setTitleFontSize(int size_sp) {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size_sp);
    }

    public void showAddressBar() {
        mAddressBar.setVisibility(View.VISIBLE);
    }

    public void hideAddressBar() {
        mAddressBar.setVisibility(View.GONE);
    }

    public boolean hasAddressBar() {
        return mAddressBar.getVisibility() == View.VISIBLE;
    }

    /** Focuses the Menu button, or the first button of the bar when it is hidden. */
    public void getFocusForTitleBar() {
        if (mMenuButton.getVisibility() == View.VISIBLE) {
            mMenuButton.requestFocus();
        } else {
            requestFocus();
        }
    }
}

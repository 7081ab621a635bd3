package org.chromium.caster_receiver_apk;

import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.seldanix.process_utils.ImageResourceManager;

import org.chromium.caster_receiver_resource.R;

/**
 * The cover over the whole activity while it starts: a plain colour and the loading animation.
 * hidePosterScreen() takes it away, when the first page has loaded or when the user presses a
 * key or touches the screen first. No startup images are fetched.
 */
public class StartupScreenControl {
    private static final String TAG = "StartupScreenControl";

    private final ContentShellActivity mActivity;
    private final ImageResourceManager mImageResourceManager;
    private LinearLayout mCover;
    private FrameLayout mAnimationFrame;

    public StartupScreenControl(ContentShellActivity activity, ImageResourceManager manager) {
        mActivity = activity;
        mImageResourceManager = manager;
    }

    public void showEnterCover() {
        mCover = new LinearLayout(mActivity);
        mCover.setGravity(Gravity.CENTER);
        mCover.setBackgroundResource(R.color.startup_cover_bg);

        int size = (int) (64 * mActivity.getResources().getDisplayMetrics().density);
        mAnimationFrame = new FrameLayout(mActivity);
        mCover.addView(mAnimationFrame, new LinearLayout.LayoutParams(size, size));
        mImageResourceManager.loadAnimationImage(mAnimationFrame, R.drawable.loading_anim);
        ((AnimationDrawable) ((ImageView) mAnimationFrame.getChildAt(0)).getDrawable()).start();

        FrameLayout root = (FrameLayout) mActivity.findViewById(android.R.id.content);
        root.addView(mCover, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** The assets were there already; the cover stays as it is until the first page. */
    public void startPrepareAdScreen() {
        Log.i(TAG, "startPrepareAdScreen(): no startup images, the cover stays");
    }

    /** Takes the cover away; false if it was not showing. */
    public boolean hidePosterScreen() {
        if (mCover == null) {
            return false;
        }
        mImageResourceManager.unloadAnimationImage(mAnimationFrame);
        ((FrameLayout) mCover.getParent()).removeView(mCover);
        mCover = null;
        mAnimationFrame = null;
        return true;
    }

    /** Startup images are not fetched: there is nothing to check. */
    public void checkStartupImageWithServer() {
        Log.i(TAG, "checkStartupImageWithServer(): startup images are not fetched");
    }
}

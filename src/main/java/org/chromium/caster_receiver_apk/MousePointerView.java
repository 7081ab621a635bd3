package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.chromium.caster_receiver_resource.R;

/**
 * The remote control's mouse pointer, on the activity's over_layer. Its position is in window
 * pixels, inside the screen; it starts in the middle. It hides itself after a while without use,
 * and shows another image while the page scrolls under it.
 */
public class MousePointerView extends ImageView {
    private static final int HIDE_DELAY_MS = 10000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mScreenWidth;
    private final int mScreenHeight;
    private int mPointerX;
    private int mPointerY;
    private boolean mCursorServiceOn = true;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MousePointerView(Context context, ContentShellActivity activity) {
        super(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mPointerX = mScreenWidth / 2;
        mPointerY = mScreenHeight / 2;
        setImageResource(R.drawable.mouse_pointer);
        setVisibility(View.GONE);
        FrameLayout over_layer = (FrameLayout) activity.findViewById(R.id.over_layer);
        over_layer.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        placeImage();
    }

    /** The activity is in front: the pointer may show. */
    public void turnCursorServiceOn() {
        mCursorServiceOn = true;
    }

    /** The activity is paused: the pointer hides until turnCursorServiceOn(). */
    public void turnCursorServiceOff() {
        mCursorServiceOn = false;
        hide();
    }

    public void show() {
        if (!mCursorServiceOn) {
            return;
        }
        setVisibility(View.VISIBLE);
        showing();
    }

    public void hide() {
        mHandler.removeCallbacks(mHideRunnable);
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /** The pointer is in use: it stays shown for another while. */
    public void showing() {
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY_MS);
    }

    public void moveBy(int dx, int dy) {
        mPointerX = Math.max(0, Math.min(mScreenWidth - 1, mPointerX + dx));
        mPointerY = Math.max(0, Math.min(mScreenHeight - 1, mPointerY + dy));
        placeImage();
        if (isShowing()) {
            showing();
        }
    }

    public int getPointerX() {
        return mPointerX;
    }

    public int getPointerY() {
        return mPointerY;
    }

    public void onScrollHintShow() {
        setImageResource(R.drawable.mouse_pointer_scroll);
    }

    public void onScrollHintHide() {
        setImageResource(R.drawable.mouse_pointer);
    }

    // The image is centred on the pointer's position.
    private void placeImage() {
        setX(mPointerX - getDrawable().getIntrinsicWidth() / 2);
        setY(mPointerY - getDrawable().getIntrinsicHeight() / 2);
    }
}

package cn.seldanix.process_utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Loads the app's large images into views only while they show, and frees them afterwards.
 */
public class ImageResourceManager {
    private static final String TAG = "ImageResourceManager";

    private static ImageResourceManager sInstance = null;

    private final Context mContext;

    private ImageResourceManager(Context context) {
        mContext = context;
    }

    /** Makes the instance for this activity; handler is the activity's main-thread handler. */
    public static void initial(Context context, Handler handler) {
        sInstance = new ImageResourceManager(context);
    }

    public static ImageResourceManager getInstance() {
        return sInstance;
    }

    /** Puts an ImageView holding the drawable (an animation-list) in the container as child 0. */
    public void loadAnimationImage(FrameLayout container, int drawable_res) {
        ImageView image_view = new ImageView(mContext);
        image_view.setImageResource(drawable_res);
        container.addView(image_view, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** Stops and removes what loadAnimationImage put in the container. */
    public void unloadAnimationImage(FrameLayout container) {
        View child = container.getChildAt(0);
        if (!(child instanceof ImageView)) {
            return;
        }
        Drawable drawable = ((ImageView) child).getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        ((ImageView) child).setImageDrawable(null);
        container.removeViewAt(0);
    }
}

package cn.seldanix.process_utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Loads the app's large images into views only while they show, and frees them afterwards.
 */
public class ImageResourceManager {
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

    /** Stops and removes what loadAnimationImage put in the container, if anything. */
    public void unloadAnimationImage(FrameLayout container) {
        ImageView image_view = (ImageView) container.getChildAt(0);
        if (image_view == null) {
            return;
        }
        ((AnimationDrawable) image_view.getDrawable()).stop();
        container.removeViewAt(0);
    }
}

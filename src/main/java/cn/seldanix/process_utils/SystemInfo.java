/*
 * Logs the display's real metrics next to a layout's measured size for diagnostics.
 */
package cn.seldanix.process_utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;

public class SystemInfo {
    private static final String TAG = "SystemInfo";

    /** Logs the screen's size and density and the size of the given layout. */
    public static void measureScreen(Activity activity, FrameLayout layout) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the system bars, so it can exceed the app window; the layout
        // reports 0x0 until it has been laid out.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        Log.i(TAG, "measureScreen(): screen=" + dm.widthPixels + "x" + dm.heightPixels
                + " density=" + dm.density + " dpi=" + dm.densityDpi
                + " layout=" + layout.getWidth() + "x" + layout.getHeight());
    }
}

// Stand-in for the Chromium content engine's MemoryPressureListener (the native memory pressure
// signal); it logs and keeps the last level.
package org.chromium.base;

import android.util.Log;

public class MemoryPressureListener {
    private static final String TAG = "MemoryPressureListener";

    private static int sLastLevel = 0;

    public static void simulateMemoryPressureSignal(int level) {
        Log.i(TAG, "simulateMemoryPressureSignal(): level=" + level);
        sLastLevel = level;
    }

    public static int getLastLevel() {
        return sLastLevel;
    }
}

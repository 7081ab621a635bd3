// Stand-in for the Chromium content engine's LibraryLoader (loads the native engine library);
// there is no native library here, so the load succeeds at once.
package org.chromium.content.app;

import android.util.Log;

import org.chromium.content.common.ProcessInitException;

public class LibraryLoader {
    private static final String TAG = "LibraryLoader";

    public static String[] librariesFullPath;

    private static boolean sInitialized = false;

    public static void ensureInitialized() throws ProcessInitException {
        if (sInitialized) {
            return;
        }
        Log.i(TAG, "ensureInitialized(): "
                + (librariesFullPath != null && librariesFullPath.length > 0 ? librariesFullPath[0] : ""));
        sInitialized = true;
    }
}

// Stand-in for the Chromium content engine's LibraryLoader (loads the native engine library);
// there is no native library here, so the load succeeds at once.
package org.chromium.content.app;

import android.util.Log;

import org.chromium.content.common.ProcessInitException;

public class LibraryLoader {
    private static final String TAG = "LibraryLoader";

    public static String[] librariesFullPath;

    public static void ensureInitialized() throws ProcessInitException {
        Log.i(TAG, "ensureInitialized(): " + librariesFullPath[0]);
    }
}

// Stand-in for the Chromium content engine's TracingIntentHandler (native trace recording); it
// logs and keeps whether tracing runs and into which file.
package org.chromium.content.browser;

import android.util.Log;

public class TracingIntentHandler {
    private static final String TAG = "TracingIntentHandler";

    private static String sTracingFile = null;

    public static void beginTracing(String file) {
        Log.i(TAG, "beginTracing(): " + file);
        sTracingFile = file;
    }

    public static void endTracing() {
        Log.i(TAG, "endTracing(): " + sTracingFile);
        sTracingFile = null;
    }

    /** The file being traced into, or null when no tracing runs. */
    public static String getTracingFile() {
        return sTracingFile;
    }
}

package org.chromium.caster_receiver_apk;

import android.util.Log;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;

/**
 * Local HTTP file server: serves the files under root on the given port (0 picks a free one).
 * It is started by its constructor; stop() is inherited.
 */
public class NanoHttpServer extends SimpleWebServer {
    private static final String TAG = "NanoHttpServer";

    public NanoHttpServer(int port, File root) throws IOException {
        super(null, port, root, true);
        start(SOCKET_READ_TIMEOUT, false);
        Log.i(TAG, "serving " + root + " on port " + getListeningPort());
    }
}

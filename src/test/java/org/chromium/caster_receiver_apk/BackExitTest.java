/*
 * Sends Back presses through the shell activity. With the address bar focused over the open menu,
 * the first press unfocuses the bar, the second closes the menu and the third opens the exit
 * question. Confirming the exit is checked to stop the activity's embedded HTTP server and to send
 * a user-log request with action 2. That log goes to a loopback collect server, set as the JVM's
 * HTTP proxy only once the dialog is up, and the finally block clears the proxy and stops the
 * server.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.chromium.caster_receiver_resource.R;
import org.chromium.userlog.CommonFunc;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackExitTest {
    private ContentShellActivity mActivity;

    /**
     * A full press, down then up, followed by running whatever it queued on the main looper.
     */
    private void back() {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private boolean shows(int id) {
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The exit question is recognised by how its message ends.
     */
    private static boolean asksToExit(AlertDialog dialog) {
        return dialog != null && shadowOf(dialog).getMessage().toString().endsWith(" Cast Receiver?");
    }

    @Test
    public void backClosesAddressBarThenMenuThenAsksToExit() throws Exception {
        mActivity = TestHost.start(null);
        mActivity.clearPosterScreen();
        // Robolectric's Activity.getCurrentFocus() answers only what a test sets
        shadowOf(mActivity).setCurrentFocus(mActivity.getWindow().getCurrentFocus());
        mActivity.clickMenu(null);
        mActivity.clickAddressBar(null);
        View url = mActivity.findViewById(R.id.url_search_id);
        assertTrue(url.isFocused());
        back();
        assertTrue(shows(R.id.menu_layout_content) && !url.isFocused());
        back();
        assertFalse(shows(R.id.menu_layout_content));
        // After two presses no exit question has been shown.
        assertFalse(asksToExit(ShadowAlertDialog.getLatestAlertDialog()));
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asksToExit(dialog) && dialog.isShowing());

        // Exit: the HTTP server stops and the exit is logged to the collect server.
        final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();
        HttpServer collect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collect.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Records the whole request URI, whose query carries the log, and answers 200 with
                // no body.
                requests.add(ex.getRequestURI().toString());
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        collect.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + collect.getAddress().getPort());
        // Reads the private server field so the test can see it running before the exit and
        // stopped after it.
        Field field = ContentShellActivity.class.getDeclaredField("mHttpServer");
        field.setAccessible(true);
        NanoHttpServer server = (NanoHttpServer) field.get(mActivity);
        try {
            assertTrue(server.isAlive());
            // The collect server's answer would end the process (exitSeldanix): nobody hears it.
            CommonFunc.getInstance().setOnCommonFuncListener(null);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper(); // not the 3 s to exitSeldanix()
            assertFalse(server.isAlive());
            String request;
            // Several log requests can arrive, so the loop reads until one carries "action":2
            // followed by a comma or a brace, which keeps 20 or 21 from matching. After 10 quiet
            // seconds poll returns null, decode throws, and the test fails.
            do {
                request = URLDecoder.decode(requests.poll(10, TimeUnit.SECONDS), "UTF-8");
            } while (!request.matches(".*\"action\":2[,}].*"));
            // The request is passed as the message so that a failure shows it.
            assertTrue(request, request.contains("/collect/add_user_log?"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            collect.stop(0);
        }
    }
}

/*
 * Tests the game download that the page starts through the JavaScript bridge. The package zip is
 * fetched from a loopback server set as the HTTP proxy, unzipped into the files directory, and the
 * game activity is started, with each stage reported to the page as a notifyDownloadStatus script.
 * The server picks its answer from the path's ending: a valid one-entry zip, bytes that are not a
 * zip, a 100000-byte body that stalls after 1000 bytes until mRelease opens, or a 404. Every
 * request's query is kept in mRequests, which is where the launch log is found. Tests wait by
 * polling the page's evaluated scripts while draining the main looper.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import cn.seldanix.customDialog.CustomDialog;
import cn.seldanix.process_utils.ReleaseTvConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.ContentView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {
    private HttpServer mServer;
    /**
     * Written from the server's handler threads and read by the test thread.
     */
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    /**
     * Holds the slow download open. It is counted down in the test and again in tearDown, so a
     * handler is never left waiting once the test is over.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);
    private ContentShellActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // A zip whose single entry res/main.js holds the 4 bytes of go().
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        zos.putNextEntry(new ZipEntry("res/main.js"));
        zos.write("go()".getBytes());
        zos.close();
        final byte[] good = zip.toByteArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            mRequests.add(ex.getRequestURI().getQuery());
            // The whole name game.ok.zip gets the good zip, any name ending .bad.zip gets bytes
            // that are not a zip, game.slow.zip gets the slow body, and anything else gets a 404.
            byte[] body = path.endsWith("/game.ok.zip") ? good
                    : path.endsWith(".bad.zip") ? "not a zip".getBytes()
                    : path.endsWith("/game.slow.zip") ? new byte[100000] : null;
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                // The slow body is known by its length. Only 1000 of its declared 100000 bytes are
                // sent, which shows up as progress 0.01, and then the handler waits up to 10 s for
                // mRelease before it closes.
                out.write(body, 0, body.length == 100000 ? 1000 : body.length);
                out.flush();
                try {
                    if (body.length == 100000) mRelease.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
            ex.close();
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + mServer.getAddress().getPort());
        mActivity = TestHost.start(null);
    }

    @After
    public void tearDown() {
        // Opens the latch first so that a stalled handler ends before the server is stopped.
        mRelease.countDown();
        mServer.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private ContentView contentView() {
        return mActivity.getActiveShell().getContentView();
    }

    // what the page was given through evaluateJavaScript
    private String page() {
        return String.join("\n", contentView().getEvaluatedScripts());
    }

    /**
     * Calls the bridge method with the same JSON shape the page uses: package name, game name and
     * type 4.
     */
    private void download(String pkg) {
        // as the page calls it
        ((ContentShellJavascriptBridge) contentView().getJavascriptInterface("jContentShellJBridge"))
                .downloadGame("{\"packageName\":\"" + pkg + "\",\"gameName\":\"G\",\"gametype\":\"4\"}");
    }

    /**
     * Polls for up to 10 s and drains the main looper each round so that queued script calls reach
     * the page. On failure the assertion shows the whole page text.
     */
    private void waitFor(String script) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!page().contains(script) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(page(), page().contains(script));
    }

    /**
     * JSONObject.quote gives a JSON string literal, so status("downloading", "0.70") is
     * notifyDownloadStatus("downloading","0.70").
     */
    private static String status(String status, String value) {
        return "notifyDownloadStatus(" + JSONObject.quote(status) + "," + JSONObject.quote(value) + ")";
    }

    /**
     * The failure strings hold 0000 where the reason number goes, and the number replaces it.
     */
    private String failText(int resId, int reason) {
        return mActivity.getString(resId).replace("0000", "" + reason);
    }

    @Test
    public void downloadsUnzipsAndStartsTheGame() throws Exception {
        download("game.ok");
        waitFor(status("finish", ""));
        String page = page();
        // The stages are compared by their position in the joined scripts: start, then downloading
        // 0.70, then unziping 1.00, then finish.
        int start = page.indexOf(status("start", ""));
        int down = page.indexOf(status("downloading", "0.70"));
        int unzip = page.indexOf(status("unziping", "1.00"));
        assertTrue(page, start >= 0 && start < down && down < unzip
                && unzip < page.indexOf(status("finish", "")));
        File js = new File(mActivity.getFilesDir(), "game.ok/res/main.js");
        // The unzipped entry keeps its 4 bytes.
        assertEquals(4, js.length());
        Intent intent;
        // Other activities can be started before the game one, so they are skipped.
        do {
            intent = shadowOf(mActivity).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().endsWith("Cocos2dxGameActivity"));
        JSONObject param = new JSONObject(intent.getStringExtra("game_param"));
        assertEquals("game.ok", param.getString("packageName"));
        assertTrue(param.has("seldanixVersion"));
        long end = System.currentTimeMillis() + 10000; // the LAUNCH_GAME log names the package
        // The log request comes in on its own thread, so mRequests is polled for up to 10 s.
        while (!mRequests.toString().contains("\"url\":\"game.ok\"") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(mRequests.toString(), mRequests.toString().contains("\"url\":\"game.ok\""));
    }

    @Test
    public void branches() throws Exception {
        // no package on the server: the page goes to its download page
        download("game.none");
        // The package is not served, so the page is sent to the configured game base URL plus the
        // package name plus /download/index.html.
        waitFor("location.href = " + JSONObject.quote(
                ReleaseTvConfig.getConfig(mActivity).mGameBaseUrl + "game.none/download/index.html"));

        // a broken zip fails with the zip reason and its dialog
        download("game.bad");
        waitFor(status("fail", failText(R.string.LOADING_ERR_ZIP, GameDownload.REASON_ZIP)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The failed zip is deleted.
        assertFalse(new File(mActivity.getFilesDir(), "game.bad.zip").exists());
        ((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a package with the waiting animation: the failure dialog's button hides it again
        Dialog failed = ShadowDialog.getLatestDialog();
        // This name also ends in .bad.zip, so its download fails too. Its waiting animation is
        // already visible straight after the call.
        download("com.ci123.bad");
        View waiting = mActivity.findViewById(R.id.common_loading_anim_view);
        assertEquals(View.VISIBLE, waiting.getVisibility());
        // Waits until a dialog other than the earlier failure dialog is the latest one.
        TestHost.await(() -> ShadowDialog.getLatestDialog() != failed);
        ((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, waiting.getVisibility());

        // Back while downloading, then yes: the download stops as the user's cancel
        download("game.slow");
        // Progress 0.01 means the first 1000 slow bytes have arrived and the download is now
        // stalled.
        waitFor(status("downloading", "0.01"));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(status("fail", failText(R.string.LOADING_ERR_USER_CANCEL, GameDownload.REASON_USER_CANCEL)));
        // the worker then loses its connection and ends (it deletes its zip); nothing more is told
        mRelease.countDown();
        // Polls for up to 10 s (500 × 20 ms) for the partial zip to be deleted. The short sleep
        // and the drain after it let any late script reach the page before the check that no
        // connection-lost failure was told.
        File part = new File(mActivity.getFilesDir(), "game.slow.zip");
        for (int i = 0; i < 500 && part.exists(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(part.exists());
        assertFalse(page().contains(failText(R.string.LOADING_ERR_CONNECT_LOST, 11)));
    }
}

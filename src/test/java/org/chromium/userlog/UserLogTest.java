/*
 * Tests UserLog's storing and sending against a local HTTP server reached through the http.proxy
 * properties. The result callback is wired the way the activity wires it. Records go first to
 * log.json in the files directory. The tests check when records are sent, what a sent batch holds,
 * and that only a "0" answer flushes the file. Results are collected on the main looper, and
 * waitForResults fails if any arrived on another thread.
 */
package org.chromium.userlog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import cn.seldanix.process_utils.JSONUtil;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user log through UserLog as the activity drives it, and the rules under it. */
@RunWith(RobolectricTestRunner.class)
public class UserLogTest {
    private HttpServer mServer;
    /**
     * The server's thread adds to this list while the test thread reads it, hence the
     * copy-on-write list.
     */
    private final List<String> mSent = new CopyOnWriteArrayList<String>();
    /**
     * Only the result callback adds here, and waitForResults checks that the callback ran on the
     * main looper.
     */
    private final List<String> mResults = new ArrayList<String>();
    private boolean mOffMain;
    private UserLog mUserLog;
    private Context mCtx;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", ex -> {
            String uri = ex.getRequestURI().toString();
            // Only the collect path counts as a send and gets 200. Every other path gets 500,
            // which the failure test relies on, though both answer with the body "0".
            boolean collect = uri.contains("/collect/collect/add_user_log");
            if (collect) mSent.add(uri);
            byte[] body = "0".getBytes();
            ex.sendResponseHeaders(collect ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + mServer.getAddress().getPort());
        mCtx = RuntimeEnvironment.getApplication();
        mUserLog = new UserLog(mCtx, "tcl-box", 0, "uuid-1", "2.0");
        // What ContentShellActivity.OnSendLogResult does with the answer.
        CommonFunc.getInstance().setOnCommonFuncListener(result -> {
            mOffMain |= Looper.myLooper() != Looper.getMainLooper();
            mResults.add(result);
            // A "0" result empties the log file, as the activity's handler does, while any other
            // result leaves the file as it is.
            if (result.equals("0")) mUserLog.flushUserLog();
        });
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    private void waitForResults(int n) throws Exception {
        // Polls up to 500 times 20 ms, about 10 s, idling the main looper so results posted there
        // are delivered. It then requires exactly n results, none of them off the main thread.
        for (int i = 0; i < 500 && mResults.size() < n; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, mResults.size());
        assertFalse(mOffMain);
    }

    private List<LogInfo> sentRecords(int i) throws Exception {
        String uri = mSent.get(i);
        // The batch is the URL-decoded text after "&data=" (6 characters), parsed as a JSON array
        // of LogInfo.
        String data = URLDecoder.decode(uri.substring(uri.indexOf("&data=") + 6), "UTF-8");
        return JSONUtil.parseArray(data, LogInfo.class);
    }

    private File logFile() {
        return new File(mCtx.getFilesDir(), "log.json");
    }

    @Test
    public void startLogIsSentAtOnce() throws Exception {
        // Passing true as the last argument sends the record at once instead of storing it.
        mUserLog.packUserLogMessage(UserLog.USER_ACTION_START_SELDANIX, 0, "", "", "", true);
        waitForResults(1);
        assertEquals("0", mResults.get(0));
        assertTrue(mSent.get(0).startsWith(
                "http://api.vendor.example/app/index.php/collect/collect/add_user_log?format=json&data="));
        LogInfo info = sentRecords(0).get(0);
        assertEquals(UserLog.USER_ACTION_START_SELDANIX, info.action);
        assertEquals("tcl-box", info.device_id);
        assertEquals("uuid-1", info.uuid);
        assertEquals("2.0", info.version);
        assertEquals("1.0.0", info.host_app_version);
        assertEquals("", info.account_name);
    }

    @Test
    public void recordsAreStoredThenSentInPairsAndFlushed() throws Exception {
        // With false the record is only stored: the file holds one record and nothing has been
        // sent yet.
        mUserLog.packUserLogMessage(UserLog.USER_ACTION_BROWSE_WEB, 2.5f, "http://a/", "A", "", false);
        List<LogInfo> stored = JSONUtil.parseArray(
                CommonFunc.getInstance().readFile(logFile().getPath()), LogInfo.class);
        assertEquals(1, stored.size());
        assertEquals("http://a/", stored.get(0).url);
        assertEquals(2.5f, stored.get(0).stay_duration, 0);
        assertTrue(mSent.isEmpty());

        mUserLog.packUserLogMessage(UserLog.USER_ACTION_INVOKE_MENU, 0, "http://b/", "B", "x", false);
        // both stay in the file until the server's answer flushes it
        assertEquals(2, JSONUtil.parseArray(
                CommonFunc.getInstance().readFile(logFile().getPath()), LogInfo.class).size());
        waitForResults(1);
        List<LogInfo> sent = sentRecords(0);
        assertEquals(2, sent.size());
        assertEquals("http://a/", sent.get(0).url);
        assertEquals(UserLog.USER_ACTION_INVOKE_MENU, sent.get(1).action);
        // The "0" answer flushed the file; the next record starts a new batch of one.
        assertEquals(0, logFile().length());
        mUserLog.packUserLogMessage(UserLog.USER_ACTION_BROWSE_WEB, 1, "http://c/", "C", "", false);
        assertEquals(1, JSONUtil.parseArray(
                CommonFunc.getInstance().readFile(logFile().getPath()), LogInfo.class).size());
        // A single stored record is not sent on its own.
        assertEquals(1, mSent.size());
    }

    @Test
    public void failedSendIsReportedOnMainThreadAndKeepsTheLog() throws Exception {
        mUserLog.packUserLogMessage(UserLog.USER_ACTION_BROWSE_WEB, 0, "http://a/", "A", "", false);
        // The server answers this path with 500, so the result is not "0" and the file keeps its
        // record.
        CommonFunc.getInstance().sendLog("http://api.vendor.example/missing");
        waitForResults(1);
        assertNotEquals("0", mResults.get(0));
        assertTrue(logFile().length() > 0);
    }

    @Test
    public void jsonRulesAndMissingFile() {
        LogInfo in = new LogInfo();
        in.url = "http://x/?a=\"b\"";
        in.action = 7;
        in.stay_duration = 1.25f;
        List<LogInfo> list = new ArrayList<LogInfo>();
        list.add(in);
        LogInfo out = JSONUtil.parseArray(JSONUtil.compileArray(list), LogInfo.class).get(0);
        assertEquals(in.url, out.url);
        assertEquals(7, out.action);
        assertEquals(1.25f, out.stay_duration, 0);
        assertNull(out.title);
        // Empty text, a cut-off array and a bare object all parse to an empty list that still
        // accepts adds.
        for (String bad : new String[] {"", "[{\"action\":", "{}"}) {
            List<LogInfo> empty = JSONUtil.parseArray(bad, LogInfo.class);
            assertTrue(empty.isEmpty());
            empty.add(in);
        }
        // readFile returns null, not an empty string, for a file that does not exist.
        assertNull(CommonFunc.getInstance().readFile(new File(mCtx.getFilesDir(), "none").getPath()));
    }
}

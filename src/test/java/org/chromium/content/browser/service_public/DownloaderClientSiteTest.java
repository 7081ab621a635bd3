/*
 * Exercises DownloaderClientSite through SeldaNixTvBridgeClient against two service ends. One is
 * the real SeldaNixTvService from TestHost, fetching from a local HTTP server. The other is mFake,
 * a Messenger that only records downloader commands. connect binds whichever binder the test
 * passes and starts one download, and reply plays the service side by answering the replyTo of the
 * last command. disconnect and reconnect call the bound ServiceConnection directly to see which
 * downloads are sent again. JUnit makes a new instance for each test method, so every test starts
 * with fresh fields.
 */
package org.chromium.content.browser.service_public;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.*;

import cn.seldanix.process_utils.MathProxy;
import com.seldanix.service_client.SeldaNixTvBridgeClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;

import org.chromium.caster_receiver_apk.TestHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderClientSiteTest {
    static final String URL = "http://updates.example/a.apk";
    Activity mActivity = Robolectric.setupActivity(Activity.class);
    File mDir = mActivity.getFilesDir();
    Intent mIntent = new Intent().setComponent(MessengerClient.SERVICE_COMPONENT);
    List<String> mEvents = new ArrayList<>();
    List<Bundle> mCommands = new ArrayList<>();
    Messenger mReplyTo;
    /**
     * Acts as the service end. It keeps the params bundle of each message with the downloader IPC
     * id, ignores every other id, and remembers replyTo so reply can answer.
     */
    IBinder mFake = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            if (m.getData().getInt("ipc_id") != MessengerClient.IPC_ID_DOWNLOADER) return;
            mCommands.add(m.getData().getBundle("params"));
            mReplyTo = m.replyTo;
        }
    }).getBinder();
    SeldaNixTvBridgeClient.DownloadStatusListener mListener =
            new SeldaNixTvBridgeClient.DownloadStatusListener() {
        public void onProgressUpdate(double percent) { mEvents.add("progress"); }
        public void onFinished() { mEvents.add("finished"); }
        public void onFailed(int reason) { mEvents.add("failed " + reason); }
    };

    SeldaNixTvBridgeClient connect(IBinder service) {
        // Robolectric answers bindService for mIntent with this binder, so the bridge reaches the
        // real service or mFake, whichever the test passes.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                mIntent, MessengerClient.SERVICE_COMPONENT, service);
        SeldaNixTvBridgeClient bridge = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(
                mActivity, "caster_receiver", new SeldaNixTvBridgeClient.ControlPageSetting("", ""), null);
        // The first idle lets the binding complete before the download is asked for. The second
        // idle delivers that command to the service end.
        shadowOf(Looper.getMainLooper()).idle();
        bridge.downloadFile(URL, "a.apk", mDir + "/", mListener, 100, 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        return bridge;
    }

    void reply(int cmd, Bundle params) throws Exception {
        params.putString("download_url", URL);
        Message m = Message.obtain();
        m.setData(MessengerClient.buildIpcBundle(MessengerClient.IPC_ID_DOWNLOADER, cmd, params));
        // mReplyTo is set only after mFake has received a command, so reply works only after
        // connect(mFake).
        mReplyTo.send(m);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsThroughTheServiceIntoTheFolderAndFetchesANewUrlUnderTheSameName()
            throws Exception {
        final byte[] body = new byte[30000];
        new Random(1).nextBytes(body);
        final byte[] body2 = "version 2".getBytes();
        // Port 0 picks a free port. The handler returns body for a request without a query and
        // body2 for one with a query, so the "?v=2" download can be told apart by its content.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] answer = ex.getRequestURI().getQuery() == null ? body : body2;
                ex.sendResponseHeaders(200, answer.length);
                ex.getResponseBody().write(answer);
                ex.close();
            }
        });
        server.start();
        // These are set before TestHost.register, which sets its own proxy only when none is set.
        // Requests for the update host therefore reach this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            SeldaNixTvBridgeClient bridge = connect(TestHost.register().onBind(mIntent));
            TestHost.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mEvents.contains("finished");
                }
            });
            assertEquals("progress", mEvents.get(0));
            assertArrayEquals(body, Files.readAllBytes(new File(mDir, "a.apk").toPath()));

            // Again: the folder has it, so the service keeps its copy; a new URL under that name
            // is still fetched.
            bridge.downloadFile(URL, "a.apk", mDir + "/", mListener, 100, 1, false);
            // A second request for a file already in the folder is still expected to end in
            // finished.
            TestHost.await(() -> Collections.frequency(mEvents, "finished") == 2);
            bridge.downloadFile(URL + "?v=2", "a.apk", mDir + "/", mListener, 100, 1, false);
            TestHost.await(() -> Collections.frequency(mEvents, "finished") == 3);
            assertArrayEquals(body2, Files.readAllBytes(new File(mDir, "a.apk").toPath()));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void sendsSettingsAndMapsFailureReasons() throws Exception {
        connect(mFake);
        JSONObject settings = new JSONObject(mCommands.get(0).getString("settings"));
        assertEquals(URL, settings.getString("download_url"));
        assertEquals("a.apk", settings.getString("suggest_file_name"));
        assertEquals(mDir + "/", settings.getString("move_to_folder"));
        // Each reply with command 3 is expected to give one onFailed call. Reasons 15, 11, 12 and
        // 14 map to 0, 1, 1 and 2, in that order.
        for (int reason : new int[] {15, 11, 12, 14}) {
            Bundle params = new Bundle();
            params.putInt("failed_reason", reason);
            reply(3, params);
        }
        assertEquals(Arrays.asList("failed 0", "failed 1", "failed 1", "failed 2"), mEvents);
    }

    @Test
    public void finishedWithoutCopyWhenMd5MatchesElseAsksAgainWithRenew() throws Exception {
        File dest = new File(mDir, "a.apk");
        Files.write(dest.toPath(), new byte[] {1, 2, 3});
        connect(mFake);
        Bundle params = new Bundle();
        params.putString("copy_from_path", "/gone/a.apk");
        // The MD5 in the reply matches the file already at the destination. So finished is
        // expected without copying from the missing copy_from_path and without a new command.
        params.putString("md5_in_server", MathProxy.getFileMd5(dest.getPath()));
        reply(1, params);
        assertEquals(Arrays.asList("finished"), mEvents);
        assertEquals(1, mCommands.size());

        // A different MD5 gives no callback. Instead a second command goes out with "renew" set.
        params.putString("md5_in_server", "0123");
        reply(1, params);
        assertEquals(1, mEvents.size());
        assertEquals(2, mCommands.size());
        assertTrue(mCommands.get(1).getBoolean("renew"));
    }

    ServiceConnection disconnect() {
        // Takes the first bound connection and reports a disconnect on it, as if the service had
        // gone away.
        ServiceConnection connection =
                shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(MessengerClient.SERVICE_COMPONENT);
        return connection;
    }

    void reconnect(ServiceConnection connection) {
        connection.onServiceConnected(MessengerClient.SERVICE_COMPONENT, mFake);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replaysTheDownloadsOnReconnectWithOnesAskedWhileAway() throws Exception {
        SeldaNixTvBridgeClient bridge = connect(mFake);
        ServiceConnection connection = disconnect();
        // This download is asked for while disconnected. After reconnect it and the first download
        // must both be sent again, in either order.
        bridge.downloadFile(URL + "?v=2", "a.apk", mDir + "/", mListener, 100, 1, false);
        reconnect(connection);
        assertEquals(3, mCommands.size());
        Set<String> replayed = new HashSet<>();
        for (Bundle command : mCommands.subList(1, 3)) {
            replayed.add(new JSONObject(command.getString("settings")).getString("download_url"));
        }
        assertEquals(new HashSet<>(Arrays.asList(URL, URL + "?v=2")), replayed);
    }

    @Test
    public void aRemovedDownloadIsNotReplayed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                mIntent, MessengerClient.SERVICE_COMPONENT, mFake);
        // Builds the client and the site without the bridge. The site is registered under the
        // downloader IPC id before connect, so replies reach it.
        MessengerClient client = new MessengerClient(mActivity);
        DownloaderClientSite site = new DownloaderClientSite(mActivity);
        client.registerAsyncIpcMessageReceiver(MessengerClient.IPC_ID_DOWNLOADER, site);
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        site.downloadFile(new JSONObject().put("download_url", URL).put("suggest_file_name", "a.apk")
                .put("move_to_folder", mDir + "/").toString(), null, false);
        // removeDownloader sends a second command that carries the URL under "url".
        site.removeDownloader(URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, mCommands.get(1).getString("url"));
        reconnect(disconnect());
        // Nothing is replayed after reconnect, so the count stays at the two commands sent before.
        assertEquals(2, mCommands.size());
    }
}

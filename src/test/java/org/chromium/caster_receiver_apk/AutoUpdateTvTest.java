/*
 * Tests the TV auto-updater against a loopback HTTP server that is set as the JVM's HTTP proxy, so
 * a plain-http request to any host is answered from mFiles by its path. Each test publishes a
 * version.json holding a version code and an MD5, starts a check, and waits through TestHost for
 * the dialog or toast that ends the check. setUp builds a bridge client inside the activity and an
 * updater for ContentShell.apk. tearDown clears the proxy properties so that later tests connect
 * directly.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldanix.service_client.SeldaNixTvBridgeClient;
import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.chromium.caster_receiver_resource.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTvTest {
    /**
     * Prefix of every served path. The updater's files are only found under it.
     */
    static final String DIR = "/Release_test/auto-update/";
    static final byte[] APK = "new apk".getBytes();
    Map<String, byte[]> mFiles = new HashMap<>();
    HttpServer mServer;
    Activity mActivity = Robolectric.setupActivity(Activity.class);
    AutoUpdateTv mAutoUpdateTv;

    @Before
    public void setUp() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Sends the bytes stored for the request path, or a 404 with no body when nothing is
        // stored. Leaving an entry out therefore makes that file missing.
        mServer.createContext("/", ex -> {
            byte[] body = mFiles.get(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
        });
        mServer.start();
        // The http.proxy properties apply to plain-http connections only, and they route those
        // connections here whatever host the updater names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + mServer.getAddress().getPort());
        TestHost.register();
        SeldaNixTvBridgeClient bridge = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(
                mActivity, "caster_receiver", new SeldaNixTvBridgeClient.ControlPageSetting("", ""), null);
        // Drains the main looper so that work queued while the bridge was being created has run
        // before the updater is built on it.
        shadowOf(Looper.getMainLooper()).idle();
        mAutoUpdateTv = new AutoUpdateTv(mActivity, "ContentShell.apk", mActivity.getPackageName(),
                "version_detail.txt", bridge, "");
        // The APK and the detail file are always served. version.json is added per test by
        // serveVersion.
        mFiles.put(DIR + "ContentShell.apk", APK);
        mFiles.put(DIR + "version_detail.txt", "detail".getBytes());
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    /**
     * version.json is a one-element array keyed by the APK name. %032x keeps the leading zeros
     * that BigInteger drops, so a digest starting with byte 0x0a is written "0a…" and not "a…".
     */
    void serveVersion(int ver_code, byte[] apk) throws Exception {
        String md5 = String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        mFiles.put(DIR + "version.json", ("[{\"ContentShell.apk\":{\"verCode\":\"" + ver_code
                + "\",\"verName\":\"2.0.0\",\"md5\":\"" + md5 + "\"}}]").getBytes());
    }

    /**
     * Collects the text of every TextView under the view, depth first and one per line. Other leaf
     * views add nothing.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        String texts = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /**
     * True only when the latest dialog is showing and its texts contain the string.
     */
    boolean dialogShows(int string_id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && texts(dialog.getWindow().getDecorView()).contains(mActivity.getString(string_id));
    }

    boolean toastShows(int string_id) {
        return mActivity.getString(string_id).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void automaticCheckDownloadsNewerVersionAndOffersInstall() throws Exception {
        // Code 2 with the MD5 of the served APK. Code 1 counts as the same version, as
        // manualCheckOfSameVersionNeedsNoUpdate shows, so this one is newer.
        serveVersion(2, APK);
        mAutoUpdateTv.StartCheckUpdate(false, false);
        TestHost.await(() -> dialogShows(R.string.AutoUpdateTv_UpdateTitle));
    }

    @Test
    public void manualCheckOfBadFileShowsMd5Failure() throws Exception {
        // The MD5 is taken from other bytes than the served APK, so the downloaded file fails its
        // check.
        serveVersion(2, "other apk".getBytes());
        mAutoUpdateTv.StartCheckUpdate(false, true);
        TestHost.await(() -> dialogShows(R.string.AutoUpdateTv_MD5CheckFailed));
    }

    @Test
    public void manualCheckOfSameVersionNeedsNoUpdate() throws Exception {
        serveVersion(1, APK);
        mAutoUpdateTv.StartCheckUpdate(false, true);
        TestHost.await(() -> toastShows(R.string.AutoUpdateTv_NoNeedUpdate));
    }

    @Test
    public void manualCheckWithServerDownShowsNetIssue() throws Exception {
        // No version.json is served here, so that request gets a 404.
        mAutoUpdateTv.StartCheckUpdate(false, true);
        // showedToast looks at every toast shown so far, while toastShows reads only the latest
        // one.
        TestHost.await(() -> ShadowToast.showedToast(mActivity.getString(R.string.AutoUpdateTv_NetIssue)));
    }

    @Test
    public void manualCheckWithoutNetworkShowsNetIssue() {
        // With no active network the check reports at once, so the assertion needs no wait.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        mAutoUpdateTv.StartCheckUpdate(false, true);
        assertTrue(toastShows(R.string.AutoUpdateTv_NetIssue));
    }
}

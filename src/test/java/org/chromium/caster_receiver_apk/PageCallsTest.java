/*
 * Robolectric tests of the page's calls into the activity through jContentShellJBridge, together
 * with the network status, dialogs, HTTP server, memory clearing and clock that go with them.
 * Through the http proxy properties, setUp sends every app HTTP request to a local NanoHTTPD
 * server that answers with the code in mStatus. A test can therefore make the reachability check
 * fail or pass by changing that field, and the properties are set before the activity starts.
 * Results are read from evaluated scripts, shadow logs, toasts and dialogs, and private activity
 * fields via reflection. waitFor polls with looper idling because the reachability check and
 * memory clearing finish on other threads.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.seldanix.customDialog.CustomDialog;

import fi.iki.elonen.NanoHTTPD;

import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.ContentView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The page's calls into the app through jContentShellJBridge, and the network status it gets. */
@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {
    private NanoHTTPD mServer;
    /**
     * The field is volatile because the server's request threads read it while the test thread
     * changes it mid-test. It starts at 200 so the check at startup succeeds.
     */
    private volatile int mStatus = 200;
    private ContentShellActivity mActivity;
    private ContentShellJavascriptBridge mBridge;

    @Before
    public void setUp() throws IOException {
        // Every HTTP request of the app (reachability check, logs) goes to this local server.
        // NanoHTTPD: the check asks for "http://www.baidu.com" with an empty path.
        mServer = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                // Response.Status.lookup maps the number to NanoHTTPD's status; the body stays
                // empty since only the code matters.
                return newFixedLengthResponse(Response.Status.lookup(mStatus), "text/plain", "");
            }
        };
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + mServer.getListeningPort());
        mActivity = TestHost.start(null);
        mBridge = (ContentShellJavascriptBridge) TestHost.jsObject(mActivity, "jContentShellJBridge");
    }

    @After
    public void tearDown() {
        // Threads still running reach a closed local port, as TestHost sets it.
        System.setProperty("http.proxyPort", "9");
        mServer.stop();
    }

    private boolean ran(String part) {
        ContentView view = mActivity.getActiveShell().getContentView();
        // Uses a substring match, so the status JSON can be found inside a longer script.
        return view.getEvaluatedScripts().stream().anyMatch(s -> s.contains(part));
    }

    private static boolean logged(String part) {
        // Log entries with a null message are skipped before matching.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(part));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms looper time plus 20 ms sleep, about 4 s of wall time.
        // The condition is then asserted once more, so a timeout fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private Object field(String name) {
        return ReflectionHelpers.getField(mActivity, name);
    }

    private void connectivity(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow's active network is replaced first, then CONNECTIVITY_ACTION makes the
        // activity read it; null means no active network.
        shadowOf(cm).setActiveNetworkInfo(info);
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static String status(String status, String type) {
        // Builds the exact script the activity evaluates. For example, status("1", "ethernet")
        // gives
        // dispatchNetworkTypeStatus('{"type":"network","net_status":"1","net_type":"ethernet"}').
        // In these tests 0 follows a loss, 1 a connect, and 2 a failed check.
        return "dispatchNetworkTypeStatus('{\"type\":\"network\",\"net_status\":\"" + status
                + "\",\"net_type\":\"" + type + "\"}')";
    }

    private void back() {
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void networkChangesAndReachabilityReachThePage() throws Exception {
        connectivity(null);
        // Losing the network shows the reconnect toast and sends user log action 19.
        assertTrue(ShadowToast.showedToast(mActivity.getString(R.string.networkrecinnect)));
        assertTrue(logged("packUserLogMessage, action=" + 19));
        // the user closes the network dialog; the next loss shows it again
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CustomDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        connectivity(null);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ran(status("0", "")));
        // The background change waits until the page reports its system script ready.
        String background = "iframe_page_cast_.style.backgroundImage=\"url(bg_disconnected.jpg)\"";
        assertFalse(ran(background));
        // onSystemJsReady releases the held background change, and one second of looper time lets
        // it run.
        mBridge.onSystemJsReady();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ran(background));

        // A connected ethernet link without internet: the check gets 500, the page is told "2"
        // and the check repeats until it gets 200.
        mStatus = 500;
        NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection to ETHERNET, matching the net_type ethernet the page
        // is then given.
        ReflectionHelpers.setField(ethernet, "mTypeName", "ETHERNET");
        connectivity(ethernet);
        assertTrue(ran(status("1", "ethernet")));
        // The check runs off the main thread against the server now answering 500, so status 2 is
        // polled for.
        waitFor(() -> ran(status("2", "ethernet")));
        assertTrue(ShadowToast.showedToast(mActivity.getString(R.string.TVnetworkanomalies)));
        mStatus = 200;
        // After mStatus is back to 200, the repeating check eventually sets the private
        // mIsNetworkConnected field.
        waitFor(() -> (Boolean) field("mIsNetworkConnected"));

        // The page asks for the status again and gets the last one.
        mBridge.getNetworkTypeStatus();
        ShadowLooper.idleMainLooper();
        List<String> scripts = mActivity.getActiveShell().getContentView().getEvaluatedScripts();
        // Only the last evaluated script is checked; the reply repeats the last status the page
        // was given, net_status 2 with ethernet.
        assertTrue(scripts.get(scripts.size() - 1).contains(status("2", "ethernet")));
    }

    @Test
    public void launchTVAppStartsItOrOffersItsDownload() {
        ComponentName main = new ComponentName("com.trans.gamehall", "com.trans.gamehall.Main");
        // The activity is given a MAIN/LAUNCHER filter so the package manager can resolve a launch
        // for this package.
        shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(main, filter);
        int shown = ShadowDialog.getShownDialogs().size();
        mBridge.launchTVApp("com.trans.gamehall");
        assertEquals(main, shadowOf(mActivity).getNextStartedActivity().getComponent());
        // A package that resolves starts its launcher activity and adds no dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // A package with no launcher activity starts nothing and shows exactly one new dialog.
        mBridge.launchTVApp("com.skyworth.gamecenter");
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paymentResultGoesToThePageAndBackWithoutOneCancels() throws Exception {
        // The app id set here is also the broadcast action the payment result arrives on, as the
        // sendBroadcast below shows.
        mBridge.setThirdPartyAppID("com.example.payapp");
        mBridge.setPayActivityFlag();
        // Back with the pay flag set and no result yet reports cancel to the page and sends user
        // log action 25.
        back();
        assertTrue(ran("payResult('cancel')"));
        assertTrue(logged("packUserLogMessage, action=" + 25));

        mActivity.sendBroadcast(new Intent("com.example.payapp").putExtra("result", "success"));
        ShadowLooper.idleMainLooper();
        assertTrue(ran("payResult('success')"));
        // The result extra is kept in the private mResult field.
        assertEquals("success", field("mResult"));
        mBridge.setPayActivityFlag();
        back();
        ContentView view = mActivity.getActiveShell().getContentView();
        // With a result already stored, Back after setting the flag again adds no second cancel,
        // so exactly one remains.
        assertEquals(1, view.getEvaluatedScripts().stream().filter(s -> s.contains("payResult('cancel')")).count());
    }

    private static int get(int port) throws IOException {
        URL url = new URL("http://127.0.0.1:" + port + "/");
        // Proxy.NO_PROXY bypasses the proxy properties from setUp so the request reaches the app's
        // own server directly; the timeouts bound a request to a stopped server.
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        return c.getResponseCode();
    }

    @Test
    public void httpServerServesUntilTheActivityStops() throws Exception {
        // The port is read from the activity's private mHttpServer field.
        int port = ((NanoHttpServer) field("mHttpServer")).getListeningPort();
        assertEquals(200, get(port));
        // onStop stops the server and nulls the field, so connecting to the old port must throw
        // IOException.
        mActivity.onStop();
        assertNull(field("mHttpServer"));
        try {
            get(port);
            assertTrue("still serving", false);
        } catch (IOException expected) {
        }
        // onRestart creates a new server, whose port is read again.
        mActivity.onRestart();
        assertEquals(200, get(((NanoHttpServer) field("mHttpServer")).getListeningPort()));
    }

    @Test
    public void clearMemoryKillsBackgroundAppsOnlyWithThePermission() throws Exception {
        ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("o", 1, new String[] {"com.other.app"});
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo("s", 2, new String[] {mActivity.getPackageName()});
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // One cached process belongs to another package and one to this app; only the other
        // package may be killed.
        shadowOf(am).setProcesses(Arrays.asList(other, own));

        // Without the permission in the package (a normal permission is granted when declared).
        String[] declared = shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName()).requestedPermissions;
        // The kill permission is swapped in place for the name "none" in the package's requested
        // permissions and restored below; indexOf relies on the permission being declared.
        int perm = Arrays.asList(declared).indexOf(android.Manifest.permission.KILL_BACKGROUND_PROCESSES);
        declared[perm] = "none";
        mBridge.clearMemory();
        // clearMemory finishes on another thread, so its log line is polled for; without the
        // permission no package is killed.
        waitFor(() -> logged("do not have privillege to kill other process"));
        assertNull(shadowOf(am).getBackgroundPackage());

        declared[perm] = android.Manifest.permission.KILL_BACKGROUND_PROCESSES;
        mBridge.clearMemory();
        waitFor(() -> logged("after memory info"));
        // With the permission, the killed background package is com.other.app and not this app's
        // own cached process.
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void backgroundDownloadDialogIsSingleAndClosesAfterFiveSeconds() {
        int shown = ShadowDialog.getShownDialogs().size();
        mBridge.showBackgroundDownloadDialog();
        // A second call while the dialog is open adds no second dialog.
        mBridge.showBackgroundDownloadDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog stays open through 4.9 s of looper time and is closed once 5 s have passed.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());

        DownloadManager downloads = (DownloadManager) TestHost.jsObject(mActivity, "jDownloadManager");
        // setDownloadNotify on the bridge reaches the DownloadManager registered as
        // jDownloadManager.
        mBridge.setDownloadNotify(true);
        assertTrue(downloads.isDownloadNotify());
    }

    @Test
    public void clockRefreshesEveryTenSecondsAndThePhoneIdShows() {
        TextView clock = (TextView) mActivity.findViewById(R.id.text_date_time);
        // The clock shows the current time as HH:mm; after its text is cleared, 10 s of looper
        // time must fill it again.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), clock.getText().toString());
        clock.setText("");
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), clock.getText().toString());

        // Only the second argument, the phone id, is shown in text_phone_id.
        mBridge.setDisplayDeviceId("tv-1", "phone-7");
        assertEquals("phone-7", ((TextView) mActivity.findViewById(R.id.text_phone_id)).getText().toString());
    }
}

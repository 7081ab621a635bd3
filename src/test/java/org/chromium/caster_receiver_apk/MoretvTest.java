/*
 * Robolectric tests of the video-parsing and Moretv paths of ContentShellActivity. Results are
 * checked through the JavaScript strings the content view records as evaluated, and through the
 * logs a local NanoHTTPD server collects. setUp starts that server on a free port and points the
 * http proxy system properties at it, so app requests that carry a data parameter land in mLogs.
 * It then starts the activity and fetches the object registered as MORETV. Page updates are posted
 * to the main looper or come from other threads, so expect and expectLog poll. tearDown clears the
 * proxy properties and stops the server.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cn.seldanix.process_utils.ReleaseTvConfig;

import com.seldanix.moretvadapterProxy.JavaScriptCoreProxy;

import fi.iki.elonen.NanoHTTPD;

import org.chromium.caster_receiver_resource.R;
import org.chromium.content.browser.ContentView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MoretvTest {
    private ContentShellActivity mActivity;
    private JavaScriptCoreProxy.MoretvJavascriptObject mMoretv;
    private NanoHTTPD mServer;
    private String mBase;
    /**
     * The server's request threads write this list and the test thread reads it, hence a
     * copy-on-write list; each entry is the raw data parameter of one request.
     */
    private final List<String> mLogs = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // the local server is the proxy too: the reachability check passes
        mServer = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                // Only requests with a data parameter are recorded. Every request gets the same
                // HTML, whose video src /v/ep.m3u8 is what the page parse in
                // parseVideoCallsThePageBack must find.
                if (session.getParms().get("data") != null) {
                    mLogs.add(session.getParms().get("data"));
                }
                return newFixedLengthResponse(Response.Status.OK, "text/html", "<video src=\"/v/ep.m3u8\"></video>");
            }
        };
        mServer.start();
        // Port 0 in the constructor lets the system pick a free port, so the base URL and proxy
        // port are read back only after start.
        mBase = "http://127.0.0.1:" + mServer.getListeningPort();
        // The proxy properties are set before TestHost.start, so the activity's first requests
        // already go through the local server.
        System.setProperty("http.proxyPort", "" + mServer.getListeningPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        mActivity = TestHost.start(null);
        // The cast relies on the activity registering a JavaScriptCoreProxy.MoretvJavascriptObject
        // under the name MORETV; any other object makes setUp fail with ClassCastException.
        mMoretv = (JavaScriptCoreProxy.MoretvJavascriptObject) view().getJavascriptInterface("MORETV");
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop();
    }

    private ContentView view() {
        return mActivity.getActiveShell().getContentView();
    }

    private boolean ran(String script) {
        // Compares the whole script exactly, so callers must build it character for character,
        // with JSONObject.quote for string arguments.
        return view().getEvaluatedScripts().contains(script);
    }

    // Runs the main looper until the page has been given the script.
    private void expect(String script) throws InterruptedException {
        // Runs at most 500 rounds of 20 ms looper time plus 20 ms real sleep, about 20 s of wall
        // time; the sleep lets background threads post work that the next idle then runs.
        for (int i = 0; i < 500 && !ran(script); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(script + " in " + view().getEvaluatedScripts(), ran(script));
    }

    // Waits for the collect server to get the user log.
    private void expectLog(String part) throws InterruptedException {
        // There is no looper idling here, because the log arrives on the server's own thread and
        // only waiting helps.
        for (int i = 0; i < 500 && !mLogs.toString().contains(part); i++) {
            Thread.sleep(20);
        }
        assertTrue(part + " in " + mLogs, mLogs.toString().contains(part));
    }

    private void key(int code) {
        // Sends both down and up so handlers acting on either one run, then idles 100 ms to
        // execute what the key posted.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void parseVideoCallsThePageBack() throws Exception {
        // no callback given yet: the default one
        mActivity.parseVideo("http://video.example/a.mp4", false, null);
        // With no callback name, the result goes to receiveAndDisplayMoretvVideo with the URL
        // quoted as a JSON string.
        expect("receiveAndDisplayMoretvVideo(" + JSONObject.quote("http://video.example/a.mp4") + ")");
        // With the flag true, the URL is fetched as a page from the local server and the video src
        // is taken from its HTML. The relative /v/ep.m3u8 becomes mBase + "/v/ep.m3u8", which is
        // passed to onMoretvUrl.
        mActivity.parseVideo(mBase + "/p.html", true, "onMoretvUrl");
        expect("onMoretvUrl(" + JSONObject.quote(mBase + "/v/ep.m3u8") + ")");
        // the page's callback served once; then the default one
        mActivity.parseVideo("http://video.example/b.mp4", false, null);
        expect("receiveAndDisplayMoretvVideo(" + JSONObject.quote("http://video.example/b.mp4") + ")");

        assertFalse(ran("iframe_page_cast_.contentWindow.playErrorCallback()"));
        // The string "null" as the URL, not a null reference, ends in the cast iframe's
        // playErrorCallback and not in a video callback.
        mActivity.parseVideo("null", false, "onMoretvUrl");
        expect("iframe_page_cast_.contentWindow.playErrorCallback()");
    }

    @Test
    public void moretvObjectDrivesPlayerAndUtils() throws Exception {
        // Screen mode 3 comes out as a 16:9 aspect ratio. The width and height of -1 in setWin
        // come out as 1280 and 720 in the asserted style string.
        mMoretv.setScreenMode(3);
        mMoretv.setWin(10, 20, -1, -1);
        mMoretv.seek(30);
        expect("setMoretvVideoAspectRatio('16:9')");
        expect("moretv_video_.style.left=10;moretv_video_.style.top=20;moretv_video_.style.width=1280;"
                + "moretv_video_.style.height=720");
        // Before any play event the reported state is buffering.
        assertTrue(mMoretv.getPlayerStatus().contains("\"buffering\""));
        // not playing yet: the seek waits for the video to play
        assertFalse(ran("moretv_video_.currentTime=30"));
        // Play followed by playing releases the stored seek, so currentTime=30 is evaluated only
        // after onMoretvVideoPlaying.
        mActivity.onPlayMoretvVideo();
        mActivity.onMoretvVideoPlaying();
        expect("moretv_video_.currentTime=30");
        mActivity.reportMoretvVideoStatus(100, 5);
        // 600 ms of looper time lets the posted status apply, after which getPlayerStatus returns
        // exactly this JSON with duration 100 and currentTime 5.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("{\"state\":\"playing\",\"duration\":100,\"currentTime\":5}", mMoretv.getPlayerStatus());
        mMoretv.stop();
        expect("quitMoretvPlaying('stop')");

        // The checked view is the parent container of the large loading circle, which loadProgress
        // shows and hideProgress hides.
        View progress = (View) mActivity.findViewById(R.id.loading_circle_large).getParent();
        mMoretv.loadProgress(640, 360, 1);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, progress.getVisibility());
        mMoretv.hideProgress();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, progress.getVisibility());
        // getDevicesString returns the same name ReleaseTvConfig reports for this activity.
        assertEquals(ReleaseTvConfig.getRealDeviceName(mActivity), mMoretv.getDevicesString());
    }

    @Test
    public void moretvIframeEntersAndLeaves() throws Exception {
        // The argument is passed unchanged, JSON-quoted, to enterMoretvItem.
        String args = "{\"Enter\":{\"Page\":\"posterwall\",\"ContentType\":\"movie\"}}";
        mActivity.activateMoretvIframe(args);
        // Entering also hides the cast iframe, focuses the Moretv iframe and hides the title bar.
        expect("enterMoretvItem(" + JSONObject.quote(args) + ")");
        assertTrue(ran("iframe_page_cast_.style.display='none'"));
        expect("iframe_moretv_.focus()");
        assertTrue(mActivity.isTitleBarHide());
        // Entering sends a user log with action 30, the ContentType as url and title 0; leaving at
        // the end of the test sends title 1.
        expectLog("\"action\":30,\"url\":\"movie\",\"title\":\"0\"");

        mMoretv.runJs("go()");
        // runJs evaluates the script on the Moretv iframe's contentWindow.
        expect("iframe_moretv_.contentWindow.go()");
        key(KeyEvent.KEYCODE_MENU);
        // While the iframe is active, MENU (key code 82) is forwarded by setting the iframe's
        // keyupEvt keyCode and dispatching it on its body.
        assertTrue(ran("(function(){iframe_moretv_.contentWindow.keyupEvt.keyCode = 82;"
                + "iframe_moretv_.contentDocument.body.dispatchEvent(iframe_moretv_.contentWindow.keyupEvt);})()"));

        // Back goes to the MoreTV page until it asks to exit
        key(KeyEvent.KEYCODE_BACK);
        // After the first Back no hide script has run, so the iframe stays.
        assertFalse(ran("iframe_moretv_.style.display='none';"));
        // Once exitApp has been called, the next Back hides the Moretv iframe and shows the cast
        // iframe again.
        mMoretv.exitApp();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(ran("iframe_moretv_.style.display='none';"));
        assertTrue(ran("iframe_page_cast_.style.display=''"));
        expectLog("\"action\":30,\"url\":\"movie\",\"title\":\"1\"");
    }

    @Test
    public void adotParseCallsThePageBack() throws Exception {
        // a parse the app did not ask for goes to the default callback
        mActivity.sendBroadcast(new Intent("com.rockitv.action.PARSE_VIDEO_OK").putExtra("url", "http://video.example/c.mp4"));
        // The broadcast's url extra reaches playVideoWithAdotUrl with 'true'.
        expect("playVideoWithAdotUrl('true','http://video.example/c.mp4')");
        mActivity.playAdotVideo("http://video.example/a/b.mp4");
        expect("playVideoWithAdotUrl('true','http://video.example/a/b.mp4')");
        mActivity.playAdotVideo("http://video.example/show.html");
        // The .html URL gives 'false' and the literal 'null', while the .mp4 URL above is passed
        // straight through with 'true'.
        expect("playVideoWithAdotUrl('false','null')");
    }
}

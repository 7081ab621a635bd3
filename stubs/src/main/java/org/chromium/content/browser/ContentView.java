// Stand-in for the Chromium content engine's ContentView (the view that renders a web page).
// It renders nothing: it shows its URL as text, keeps the back/forward history, logs and keeps
// each script given to evaluateJavaScript, and keeps each JavaScript object under the name the
// page would see it by. A load finishes on the main thread right after it starts; the page's
// title is reported only through setPageTitle.
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentView extends TextView {
    private static final String TAG = "ContentView";

    /** What the engine reports about the page; the shell manager listens. */
    public interface PageObserver {
        void onUpdateUrl(String url);
        void onPageFinished(String url);
        void onUpdateTitle(String title);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mHistory = new ArrayList<String>();
    private int mHistoryIndex = -1;
    private final List<String> mScripts = new ArrayList<String>();
    private final Map<String, Object> mJavascriptObjects = new LinkedHashMap<String, Object>();
    private PageObserver mPageObserver;
    private boolean mDestroyed = false;

    public ContentView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setPageObserver(PageObserver observer) {
        mPageObserver = observer;
    }

    public void loadUrl(String url) {
        while (mHistory.size() > mHistoryIndex + 1) {
            mHistory.remove(mHistory.size() - 1);
        }
        mHistory.add(url);
        mHistoryIndex++;
        showCurrentEntry();
    }

    public String getUrl() {
        return mHistoryIndex >= 0 ? mHistory.get(mHistoryIndex) : null;
    }

    public boolean canGoBack() {
        return mHistoryIndex > 0;
    }

    public boolean canGoForward() {
        return mHistoryIndex + 1 < mHistory.size();
    }

    public void goBack() {
        if (canGoBack()) {
            mHistoryIndex--;
            showCurrentEntry();
        }
    }

    public void goForward() {
        if (canGoForward()) {
            mHistoryIndex++;
            showCurrentEntry();
        }
    }

    private void showCurrentEntry() {
        final String url = getUrl();
        Log.i(TAG, "load " + url);
        setText(url);
        if (mPageObserver != null) {
            mPageObserver.onUpdateUrl(url);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && url.equals(getUrl()) && mPageObserver != null) {
                    mPageObserver.onPageFinished(url);
                }
            }
        });
    }

    /** The page's title changed (a run or a test plays the page). */
    public void setPageTitle(String title) {
        if (mPageObserver != null) {
            mPageObserver.onUpdateTitle(title);
        }
    }

    public void evaluateJavaScript(String script) {
        Log.i(TAG, "evaluateJavaScript: " + script);
        synchronized (mScripts) {
            mScripts.add(script);
        }
    }

    /** The scripts given to evaluateJavaScript, oldest first. */
    public List<String> getEvaluatedScripts() {
        synchronized (mScripts) {
            return new ArrayList<String>(mScripts);
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        Log.i(TAG, "addJavascriptInterface: " + name);
        synchronized (mJavascriptObjects) {
            mJavascriptObjects.put(name, object);
        }
    }

    /** The object the page sees as window[name], or null. */
    public Object getJavascriptInterface(String name) {
        synchronized (mJavascriptObjects) {
            return mJavascriptObjects.get(name);
        }
    }

    /** The names the page sees the JS objects under, in the order they were added. */
    public List<String> getJavascriptInterfaceNames() {
        synchronized (mJavascriptObjects) {
            return new ArrayList<String>(mJavascriptObjects.keySet());
        }
    }

    // The stand-in engine plays no video and runs nothing while paused.
    public void setContentViewClient(ContentViewClient client) {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void destroy() {
        mDestroyed = true;
    }
}

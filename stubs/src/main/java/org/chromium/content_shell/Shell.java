// Stand-in for the Chromium content shell's Shell (one browser window holding a ContentView).
// Its view carries the id shell_container.
package org.chromium.content_shell;

import android.content.Context;
import android.widget.FrameLayout;

import org.chromium.content.browser.ContentView;

public class Shell extends FrameLayout {
    private final ContentView mContentView;

    public Shell(Context context) {
        super(context);
        setId(R.id.shell_container);
        mContentView = new ContentView(context);
        addView(mContentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** Adds "http://" to a URL that has no scheme. */
    public static String sanitizeUrl(String url) {
        if (url == null) {
            return url;
        }
        if (url.startsWith("www.") || url.indexOf(":") == -1) {
            url = "http://" + url;
        }
        return url;
    }

    public void loadUrl(String url) {
        if (url == null) {
            return;
        }
        mContentView.loadUrl(sanitizeUrl(url));
    }

    public ContentView getContentView() {
        return mContentView;
    }

    public void close() {
        mContentView.destroy();
    }
}

// Stand-in for the Chromium content engine's ContentViewClient (the embedder's hooks into a
// ContentView).
package org.chromium.content.browser;

public class ContentViewClient {
    public ContentVideoViewClient getContentVideoViewClient() {
        return null;
    }
}

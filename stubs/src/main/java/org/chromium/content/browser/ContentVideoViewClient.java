// Stand-in for the Chromium content engine's ContentVideoViewClient (the host of the engine's
// full-screen video view); the stand-in engine shows no video, so it declares nothing.
package org.chromium.content.browser;

public interface ContentVideoViewClient {
}

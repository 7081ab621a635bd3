package org.chromium.caster_receiver_apk;

import org.chromium.content.browser.ContentViewProxy;

/**
 * The socket.io server of the page. Nothing in the app creates one; the activity's public field
 * may be set from outside.
 */
public class SocketIoServerProxy {
    public void setContentViewProxy(ContentViewProxy content_view_proxy) {
    }

    public void stopServer() {
    }
}

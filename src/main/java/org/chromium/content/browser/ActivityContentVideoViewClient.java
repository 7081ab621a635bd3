/*
 * Gives the activity's pages a video view client made from the activity and its remote video
 * control receiver, with an assistant set afterwards.
 */
package org.chromium.content.browser;

import android.app.Activity;

/** The ContentVideoViewClient of the activity's pages. */
public class ActivityContentVideoViewClient implements ContentVideoViewClient {
    public ActivityContentVideoViewClient(Activity activity,
            RemoteVideoControlReceiver remote_video_control_receiver) {
    }

    public void setAssistant(ContentVideoViewAssistant assistant) {
    }
}

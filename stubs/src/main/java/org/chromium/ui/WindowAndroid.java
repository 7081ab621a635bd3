// Stand-in for the Chromium content engine's WindowAndroid (the engine's link to the activity
// window, for intents it starts); the stand-in engine starts none.
package org.chromium.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WindowAndroid {
    public WindowAndroid(Activity activity) {
    }

    public void restoreInstanceState(Bundle bundle) {
    }

    public void saveInstanceState(Bundle bundle) {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}

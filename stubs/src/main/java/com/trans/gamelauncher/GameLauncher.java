// Stand-in for another vendor's launcher of native games (started with packageName, gameName,
// controllerUrl, seldanixVersion).
// It shows the extras it was started with.
package com.trans.gamelauncher;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GameLauncher extends Activity {
    private static final String TAG = "GameLauncher";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(TAG);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append('\n').append(key).append(": ").append(extras.get(key));
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}

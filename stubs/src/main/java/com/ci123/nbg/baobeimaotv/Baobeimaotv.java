// Stand-in for another vendor's game app (gametype "3", started with game_param).
// It shows the extras it was started with.
package com.ci123.nbg.baobeimaotv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Baobeimaotv extends Activity {
    private static final String TAG = "Baobeimaotv";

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

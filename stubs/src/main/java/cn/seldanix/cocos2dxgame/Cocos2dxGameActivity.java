// Stand-in for the Cocos2d-x engine host that runs a downloaded game package (gametype "4",
// started with game_param).
// It shows its class name and the extras it was started with; the other game stand-ins reuse it.
package cn.seldanix.cocos2dxgame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Cocos2dxGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(getClass().getSimpleName());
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

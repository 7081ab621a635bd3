// Stand-in for the adot (rockitv) video SDK, another vendor's library that is not served: its
// receiver answers a parse request with PARSE_VIDEO_OK when the URL already names a media file,
// and with the request's failAction otherwise.
package com.rockitv.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class AdotSdkReceiver extends BroadcastReceiver {
    private static final String TAG = "AdotSdkReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("url");
        String path = Uri.parse(url).getPath();
        Intent answer;
        if (path != null && path.toLowerCase().matches(".*\\.(m3u8|mp4|m4v|flv|f4v|webm|mkv|mov|mp3|m4a)")) {
            answer = new Intent("com.rockitv.action.PARSE_VIDEO_OK");
            answer.putExtra("url", url);
        } else {
            answer = new Intent(intent.getStringExtra("failAction"));
        }
        Log.i(TAG, "parse " + url + " -> " + answer.getAction());
        answer.setPackage(context.getPackageName());
        context.sendBroadcast(answer);
    }
}

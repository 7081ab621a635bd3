package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.util.Log;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

/**
 * The phone control page of the shown page; the page sees it as "jOpenPhoneControl".
 */
public class OpenPhoneControlPage {
    private static final String TAG = "OpenPhoneControlPage";

    private SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;

    public OpenPhoneControlPage(Context context, SeldaNixTvBridgeClient bridge_client) {
        mSeldaNixTvBridgeClient = bridge_client;
    }

    /** Tells the TV service to show the default control page on the phones. */
    public void ResetControlPage() {
        Log.i(TAG, "ResetControlPage()");
        mSeldaNixTvBridgeClient.resetControlPage();
    }
}

// Stand-in for the payment service client (billing, another program). It starts no payment and
// answers unpaid: it never reports a result; the result broadcasts come from the payment service.
package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class SeldanixPaymentManager {
    private static final String TAG = "SeldanixPaymentManager";

    public SeldanixPaymentManager(Context context) {
    }

    public void setMessageHandler(Handler handler) {
        Log.i(TAG, "setMessageHandler(): " + handler);
    }
}

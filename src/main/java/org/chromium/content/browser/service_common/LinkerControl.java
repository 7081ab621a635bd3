/*
 * Gives the page's JavaScript the pairing ids that IdsGenerator derives from the bridge client's
 * content id, computing them again on each call.
 */
package org.chromium.content.browser.service_common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.chromium.content.browser.service_public.IdsGenerator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's "jLinkerControl": gives the page the pair ids made from the app's content id.
 */
public class LinkerControl {
    private static final String TAG = "LinkerControl";

    private final SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;

    public LinkerControl(Context context, SeldaNixTvBridgeClient bridge_client) {
        mSeldaNixTvBridgeClient = bridge_client;
    }

    /** The four pin pair ids as JSON: {"ID0":…, "ID1":…, "ID2":…, "ID3":…}. */
    @JavascriptInterface
    public String getPinPairIds() {
        Bundle ids = IdsGenerator.getPinPairIds(mSeldaNixTvBridgeClient.getContentId());
        JSONObject ids_json = new JSONObject();
        try {
            // Each key of the generator's bundle becomes a string field of the JSON object.
            for (String key : ids.keySet()) {
                ids_json.put(key, ids.getString(key));
            }
        } catch (JSONException e) {
            // On a JSON error the fields put so far are kept, and the partial object is still
            // returned.
            Log.e(TAG, "getPinPairIds(): JSON error");
        }
        // An empty bundle gives "{}".
        return ids_json.toString();
    }

    @JavascriptInterface
    public String getServicePairId() {
        // Returned as a plain string, not as JSON.
        return IdsGenerator.getServicePairId(mSeldaNixTvBridgeClient.getContentId());
    }
}

package com.seldanix.moretvadapterProxy;

import android.content.Context;

/**
 * The MoreTV page's utilities: commands from the MORETV JS object go to the client as JSON
 * ({"cmd":"exitApp"}, ...), and the device name comes from the client.
 */
public class UtilsImplSeldanixProxy {
    public interface UtilsFeedbackChannel {
        void dispatchMoreTvUtilsCommand(String command);

        String getDevicesString();
    }

    private UtilsFeedbackChannel mClient;

    public UtilsImplSeldanixProxy(Context ctx) {
    }

    public void registerUtilsClient(UtilsFeedbackChannel client) {
        mClient = client;
    }

    void sendCommand(String cmd) {
        mClient.dispatchMoreTvUtilsCommand(cmd);
    }

    String getDevicesString() {
        return mClient.getDevicesString();
    }
}

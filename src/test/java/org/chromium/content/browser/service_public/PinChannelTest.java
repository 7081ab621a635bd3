/*
 * Checks the pin channel to the phone and the pair ids given to the page. The first test connects
 * a CastLinkerReceiverGroupedPinDelegate to the TV service registered by TestHost. It pushes a
 * phone message into the service, reads the echo back from the service, then drops the binding by
 * hand. The second test pins the ids that LinkerControl and IdsGenerator return for fixed names.
 */
package org.chromium.content.browser.service_public;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import cn.seldanix.process_utils.MathProxy;
import com.seldanix.service_client.SeldaNixTvBridgeClient;
import com.seldanix.tvservice.SeldaNixTvService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.chromium.caster_receiver_apk.TestHost;
import org.chromium.content.browser.service_common.LinkerControl;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinChannelTest {
    @Test
    public void pinDelegateConnectsReceivesAndSendsBack() {
        Application app = RuntimeEnvironment.getApplication();
        SeldaNixTvService service = TestHost.register();
        final List<String> events = new ArrayList<>();
        CastLinkerReceiverGroupedPinDelegate pin = new CastLinkerReceiverGroupedPinDelegate(app, "AB") {
            protected void onConnected() { events.add("connected"); }
            protected void onDisconnect() { events.add("disconnected"); }
            protected void onMessage(String message) {
                events.add(message);
                sendMessageToSender("echo " + message);
            }
        };
        // Once the channel index is set and the main looper idles, the delegate is expected to be
        // connected.
        pin.setIpcChannelIndex(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pin.isConnected());
        // Phone messages are addressed by the delegate's name, a space and the channel index, so
        // "AB" on channel 3 is "AB 3".
        assertTrue(service.pushPhoneMessage("AB 3", "hello"));
        shadowOf(Looper.getMainLooper()).idle();
        // onMessage answers with sendMessageToSender, so the echo lands in the service's list
        // under the same key.
        assertEquals(Arrays.asList("echo hello"), service.getMessagesToPhone("AB 3"));

        // The disconnect goes straight to the bound connection, as if the service had died.
        // onDisconnect must then be the last event.
        shadowOf(app).getBoundServiceConnections().get(0)
                .onServiceDisconnected(MessengerClient.SERVICE_COMPONENT);
        assertFalse(pin.isConnected());
        assertEquals(Arrays.asList("connected", "hello", "disconnected"), events);
    }

    @Test
    public void pageGetsPairIdsMadeFromTheCheckSum() throws Exception {
        // The values below are fixed expectations, not computed here, so any change in getCheckSum
        // or the id rules shows up in these asserts.
        assertEquals(1182, MathProxy.getCheckSum("receiver_tv"));
        SeldaNixTvBridgeClient bridge = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(
                Robolectric.setupActivity(Activity.class), "receiver_tv",
                new SeldaNixTvBridgeClient.ControlPageSetting("", ""), null);
        LinkerControl linker = new LinkerControl(RuntimeEnvironment.getApplication(), bridge);
        JSONObject ids = new JSONObject(linker.getPinPairIds());
        assertEquals(Arrays.asList("re94", "rf94", "r0a4", "r1a4"), Arrays.asList(ids.getString("ID0"),
                ids.getString("ID1"), ids.getString("ID2"), ids.getString("ID3")));
        assertEquals("re940000", linker.getServicePairId());
        // Called directly, IdsGenerator works on the given name as it stands: "ab" gives "ab2",
        // and "receiver" comes back unchanged.
        assertEquals("ab2", IdsGenerator.getPinPairIds("ab").getString("ID2"));
        assertEquals("receiver", IdsGenerator.getServicePairId("receiver"));
    }
}

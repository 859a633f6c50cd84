package com.peldaren.tlog.BLE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldaren.tlog.stubs.LoggerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The serial link: SerialSocket to the logger, SerialService handing its events on. */
@RunWith(RobolectricTestRunner.class)
public class SerialLinkTest {

    @Test
    public void longMessageArrivesWholeAndEventsWhileDetachedFollowInOrderAtAttach() throws Exception {
        LoggerStandIn logger = new LoggerStandIn("Frigosicuro Device 1A:2B:3C", "C4:4F:33:1A:2B:3C");
        SerialService service = Robolectric.buildService(SerialService.class).create().get();
        List<String> heard = new ArrayList<>();
        SerialListener screen = new SerialListener() {
            public void onSerialConnect() { heard.add("connect"); }
            public void onSerialConnectError(Exception e) { heard.add("connect error"); }
            public void onSerialRead(byte[] data) { heard.add(new String(data, StandardCharsets.UTF_8)); }
            public void onSerialIoError(Exception e) { heard.add("io error"); }
        };
        // Connecting and then detaching means every later event arrives while no screen is
        // listening.
        service.connect(screen);
        service.detach();
        SerialSocket socket = new SerialSocket();
        socket.connect(RuntimeEnvironment.getApplication(), service, logger.device);
        // Runs the connection work posted to the main looper so the socket is open before the
        // write.
        ShadowLooper.idleMainLooper();
        socket.write(("{\"action\": \"dev_sett\", \"id\":\"d-1\", \"minTemp\":2, \"maxTemp\":8, \"serUpdTime\":6,"
                + " \"chkTemTime\":1, \"sen_typ\":\"INTERNAL\"}").getBytes(StandardCharsets.UTF_8));
        ShadowLooper.idleMainLooper();
        // A single received entry shows the long message was taken as one whole JSON object, not
        // as several pieces.
        assertEquals(1, logger.received.size());
        assertEquals("d-1", logger.received.get(0).getString("id"));
        // While detached, neither the connect nor the logger's reply reaches the listener.
        assertTrue(heard.isEmpty());
        service.attach(screen);
        // Attach hands on what was held, in arrival order: first the connect, then the logger's
        // sett_sync answer.
        assertEquals(Arrays.asList("connect", "{\"res\":\"sett_sync\"}"), heard);
    }
}

package com.veldefen.swsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.StringCodec;

/**
 * The streaming client's polling path: queued requests go out as one command text (the xcmd
 * parameter) that reads back to the messages in queue order; standing requests stay pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwsApiClientQueueTest {

    @Test
    public void queuedRequestsAreSentAsOneCommandText() throws Exception {
        SwsApiClient client = new SwsApiClient(null);
        client.disableAutoFlush();

        int price = client.monitorPrice2("EURUSD|FX");
        int chart = client.monitorChart2("DAX|XETRA", 60, 40000);

        String command = client.encodeOutQueue();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(StringCodec.decode(command)));

        assertEquals(1, in.readByte());
        assertEquals(price, in.readInt());
        assertEquals(0, in.readByte());
        assertEquals("EURUSD", in.readUTF());
        assertEquals("FX", in.readUTF());
        assertEquals(0, in.readByte());

        assertEquals(2, in.readByte());
        assertEquals(chart, in.readInt());
        assertEquals(1, in.readByte());
        assertEquals("DAX", in.readUTF());
        assertEquals("XETRA", in.readUTF());
        assertEquals(60, in.readShort());
        // points are capped at what a short holds
        assertEquals(32767, in.readShort());
        assertEquals(-1, in.read());

        // both wait for their answers; the queue is empty now
        assertTrue(client.pendingRequests.containsKey(price));
        assertTrue(client.pendingRequests.containsKey(chart));
        assertNull(client.encodeOutQueue());
    }
}

/*
 * Writes an alert request into a byte stream and reads it back field by field to check its wire
 * layout, and checks that building an account packet leaves out an empty user id.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import veldefen.alerts.map.Fields;

/** A request to the alerts server as the quote client queues it: code 37, request id, flag, then the map object. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertsRequestWireTest {

    @Test
    public void subscribeRequestIsWrittenWithItsIdAndTable() throws Exception {
        AlertSubscribeRequest request = new AlertSubscribeRequest("user-1", 2, new String[] {"EURUSD", "GBPUSD"});
        request.setRequestId(41);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        request.writeTo(new DataOutputStream(bytes));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(37, in.readByte());
        assertEquals(41, in.readInt());
        assertEquals(0, in.readByte());
        // readTable must consume exactly the table's bytes, or the end-of-stream check below
        // fails.
        MapObject table = TableStreamCodec.readTable(in);
        assertEquals(71, table.getType());
        assertEquals("user-1", table.getString(Fields.USER_ID.ordinal()));
        // The subscribe table holds the int argument 2 under key 3 and the symbols under key 4;
        // the protocol goes in as 1.
        assertEquals(2, table.getInt(3, -1));
        assertArrayEquals(new String[] {"EURUSD", "GBPUSD"}, table.getStrings(4));
        assertEquals(1, table.getInt(Fields.DEVICE_PROTOCOL.ordinal(), -1));
        assertEquals(-1, in.read());
        // the request id is the key of the pending request
        assertEquals(41, request.getSize());
    }

    @Test
    public void anEmptyUserIdIsLeftOut() {
        MapObject table = AccountRequest.buildPacket("", 5);

        assertEquals(74, table.getType());
        // The key itself must be absent, not present with empty text.
        assertFalse(table.getFields().containsKey(Fields.USER_ID.ordinal()));
        assertEquals(5, table.getInt(3, -1));
    }
}

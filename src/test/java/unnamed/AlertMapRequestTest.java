package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import veldefen.alerts.map.Fields;

/** The request with which the push devices screen asks the alert service for the user's devices. */
public class AlertMapRequestTest {

    @Test
    public void devicesRequestCarriesTheKeyTheProtocolAndOnlyTheFieldsThatAreSet() {
        MapObject packet = AlertMapRequest.buildPacket("user-key", 5, 0, 9);

        assertEquals(77, packet.getType());
        assertEquals("user-key", packet.getString(2));
        assertEquals(5, packet.getInt(95, -1));
        assertEquals(-1, packet.getInt(96, -1));
        assertEquals(9, packet.getInt(97, -1));
        assertEquals(LocaleFieldTable.defaultProtocol, packet.getInt(Fields.DEVICE_PROTOCOL.ordinal(), -1));
    }
}

/*
 * Builds, from the same ClientInfo, the map objects sent to update a template (type 65) and to
 * create one (type 63), and checks which keys carry which parts of it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import veldefen.alerts.map.Fields;

public class AlertTemplateRequestTest {

    /**
     * Template 12 in "folder/a", with condition "price>1.2" and the int 10, which the requests
     * send under key 7.
     */
    private static ClientInfo template(String name, String description) {
        AlertTemplateInformation info = new AlertTemplateInformation(12, name, description, "folder/a");
        AlertTemplateDetails details = new AlertTemplateDetails(12, "price>1.2", 10, null);
        return new ClientInfo(info, details);
    }

    @Test
    public void updateCarriesTheWholeTemplateUnderItsId() {
        ClientInfo template = template("Breakout", "EURUSD above 1.2");
        template.setDefaultTemplate(true);

        MapObject map = AlertsLoginRequest.createRequestMap("user-1", 12, template);

        // Key layout: 3 name, 4 description, 5 path, 6 condition, 7 the details' int, 8 the
        // default flag and 9 the template id, with protocol 1.
        assertEquals(65, map.getType());
        assertEquals("user-1", map.getString(Fields.USER_ID.ordinal()));
        assertEquals("Breakout", map.getString(3));
        assertEquals("EURUSD above 1.2", map.getString(4));
        assertEquals("folder/a", map.getString(5));
        assertEquals("price>1.2", map.getString(6));
        assertEquals(10, map.getInt(7, -1));
        assertTrue(map.getBoolean(8, false));
        assertEquals(12, map.getInt(9, -1));
        assertEquals(1, map.getInt(Fields.DEVICE_PROTOCOL.ordinal(), -1));
    }

    @Test
    public void newTemplateLeavesEmptyTextsOutAndSendsTheDefaultFlag() {
        ClientInfo template = template("Dip", "");

        MapObject map = UserAlertRequest.buildAlertPayload("user-2", template);

        assertEquals(63, map.getType());
        assertEquals("Dip", map.getString(3));
        assertNull(map.getString(4, null));
        assertEquals("price>1.2", map.getString(6));
        // Read with a default of true, so getting false proves that key 8 is present and holds
        // false, not that it is missing.
        assertFalse(map.getBoolean(8, true));
    }
}

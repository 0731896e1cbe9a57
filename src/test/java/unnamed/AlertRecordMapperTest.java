/*
 * Builds alert records as map objects, with some fields under Fields ordinals and some under bare
 * numeric keys, and checks the AlertRecord that AlertRecordMapper.fromRecord makes from them. One
 * test fills every field and the other leaves almost all of them out, to pin down the defaults.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import veldefen.alerts.map.Fields;

/** An alert record as the alerts server sends it (map object fields) becomes an AlertRecord. */
public class AlertRecordMapperTest {

    @Test
    public void mapsTheServerFields() {
        MapObject record = new MapObject(9);
        // The mapping does not follow the constant names: PREVIOUS_OWNER becomes the name,
        // TRIGGER_DATE the creation time, ORDER_TYPE the description and PUSH_DEVICES the
        // reference.
        record.putInt(Fields.ALERT_ID.ordinal(), 314);
        record.putString(Fields.PREVIOUS_OWNER.ordinal(), "my tag");
        record.putString(Fields.ALERT_CONDITION.ordinal(), "SHOW|EURUSD>1.1");
        record.putInt(Fields.DAYS_TO_LIVE.ordinal(), 30);
        record.putString(Fields.EMAIL_ADDRESS.ordinal(), "a@b.example");
        record.putLong(Fields.TRIGGER_DATE.ordinal(), 1700000000000L);
        record.putString(Fields.ORDER_TYPE.ordinal(), "price alert");
        record.putString(Fields.PUSH_DEVICES.ordinal(), "4,5");
        // Keys 25, 29, 30, 37 and 38 have no Fields constant here; the asserts tie them to retry
        // count, last error, alert target, flags and note.
        record.putInt(25, 2);
        record.putString(29, "timeout");
        record.putString(30, "android");
        record.putInt(37, 6);
        record.putString(38, "note");

        AlertRecord alert = AlertRecordMapper.fromRecord(record);

        assertEquals(314, alert.getAlertId());
        assertEquals("my tag", alert.getName());
        assertEquals("SHOW|EURUSD>1.1", alert.getAlertCondition());
        assertEquals(30, alert.getDtl());
        assertEquals("a@b.example", alert.getEmailAddress());
        assertEquals(1700000000000L, alert.getCreatedAt());
        assertEquals("price alert", alert.getDescription());
        assertEquals("4,5", alert.getReference());
        assertEquals(2, alert.getRetryCount());
        assertEquals("timeout", alert.getLastError());
        assertEquals("android", alert.getAlertTarget());
        assertEquals(6, alert.getFlags());
        assertEquals("note", alert.getNote());
    }

    @Test
    public void missingFieldsGiveTheDefaults() {
        MapObject record = new MapObject(9);
        record.putString(Fields.PUSH_DEVICES.ordinal(), "   ");

        AlertRecord alert = AlertRecordMapper.fromRecord(record);

        // Missing int fields fall back to -1, except flags, which fall back to 0.
        assertEquals(-1, alert.getAlertId());
        assertEquals(-1, alert.getDtl());
        assertEquals(-1, alert.getRetryCount());
        assertEquals(0, alert.getFlags());
        assertNull(alert.getNote());
        // blank push data sets no reference
        assertNull(alert.getReference());
        // a missing string field reads as empty text
        assertEquals("", alert.getEmailAddress());
    }
}

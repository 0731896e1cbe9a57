package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The alert update request: the alert's state goes out under key 23 only once the alert has one.
 */
public class AlertUpdateRequestTest {

    private static AlertRecord alert() {
        return new AlertRecord(12, "Gold above 2000", "C1>2000", 1, 30, "", "", "", "", "", "", "", 0L, "note");
    }

    @Test
    public void alertWithoutStateLeavesTheStateOut() {
        MapObject params = AlertUpdateRequest.buildParams(alert());
        assertFalse(params.getValues().containsKey(23));
    }

    @Test
    public void alertStateIsSentUnderKey23() {
        AlertRecord record = alert();
        record.setState(2);
        MapObject params = AlertUpdateRequest.buildParams(record);
        assertEquals(2, params.getInt(23, -1));
    }
}

/*
 * Checks how PushSourceStatusRequest turns a DevicePushSourceStatus into MapObjects. buildRequest
 * puts the status, type 46, under key 2 of a type 76 message that carries the request id at key 1
 * and the protocol at key 106. buildFilters turns each PushSourceFilter into a type 78 object.
 * What is left out is tested as closely as what is sent: blank time zones, missing filters, the id
 * of a filter being created and null list entries.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.datastorage.notifications.PushSourceFilter;
import com.veldefen.datastorage.notifications.PushSourceFilterMarket;
import com.veldefen.datastorage.notifications.PushSourceFilterUserAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A device's push source settings are sent to the alerts server as map object 76 holding status 46 and filters 78. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushSourceStatusRequestTest {

    /**
     * Builds a status with a fixed id and interval, a time zone of only spaces, and the filters
     * the caller passes, which is none if it is called without any.
     */
    private static DevicePushSourceStatus status(PushSourceFilter... filters) {
        DevicePushSourceStatus status = new DevicePushSourceStatus();
        status.setPushSourceId(7);
        status.setActive(true);
        status.setIntervalTz("  ");
        status.setIntervalStartMin(480);
        status.setIntervalEndMin(1200);
        status.setFilters(filters);
        return status;
    }

    @Test
    public void buildsTheStatusMessageAroundTheRequestId() {
        // No filters are passed, so the status holds an empty array.
        MapObject msg = PushSourceStatusRequest.buildRequest(99, status());

        assertEquals(76, msg.getType());
        assertEquals(99, msg.getInt(1, -1));
        assertEquals(LocaleFieldTable.defaultProtocol, msg.getInt(106, -1));
        MapObject status = msg.getObject(2, null);
        assertEquals(46, status.getType());
        assertEquals(7, status.getInt(1, -1));
        assertTrue(status.getBoolean(2, false));
        // a blank time zone is left out, the interval bounds are always sent
        assertNull(status.getString(3, null));
        assertEquals(480, status.getInt(4, -1));
        assertEquals(1200, status.getInt(5, -1));
        // no filters: no field 8
        assertNull(status.getObjects(8, null));
    }

    @Test
    public void aNewFilterGoesWithoutItsIdAndListsWithoutNulls() {
        PushSourceFilter created = new PushSourceFilter("keywords");
        // An id is set on the created filter, yet key 1 reads back as the default -1, so the id is
        // not sent.
        created.setFilterId(12);
        created.setUserAction(PushSourceFilterUserAction.CREATE.getType());
        // The null between the keywords is dropped: three entries go in, and only oil and gold
        // come out at key 8.
        created.setKeywords(new String[] {"oil", null, "gold"});
        created.setExcludeKeywordsFlag(true);
        PushSourceFilterMarket market = new PushSourceFilterMarket("NASDAQ");
        // The market's MIC list drops its null the same way, leaving XNAS.
        market.setMics(new String[] {null, "XNAS"});
        created.setMarkets(new PushSourceFilterMarket[] {market});

        // An updated filter, unlike a created one, keeps its id 13 at key 1.
        PushSourceFilter updated = new PushSourceFilter("countries");
        updated.setFilterId(13);
        updated.setUserAction(PushSourceFilterUserAction.UPDATE.getType());

        MapObject[] filters = PushSourceStatusRequest.buildFilters(status(created, updated));

        assertEquals(2, filters.length);
        MapObject first = filters[0];
        assertEquals(78, first.getType());
        assertEquals(-1, first.getInt(1, -1));
        assertEquals(PushSourceFilterUserAction.CREATE.getType(), first.getInt(7, -1));
        assertArrayEquals(new String[] {"oil", "gold"}, first.getStrings(8, null));
        assertTrue(first.getBoolean(15, false));
        MapObject marketMsg = first.getObjects(9, null)[0];
        assertEquals(81, marketMsg.getType());
        assertArrayEquals(new String[] {"XNAS"}, marketMsg.getStrings(2, null));
        // a list that is not sent has no exclude flag either
        assertFalse(first.getFields().containsKey(12));
        assertFalse(first.getFields().containsKey(19));

        assertEquals(13, filters[1].getInt(1, -1));
        assertEquals(PushSourceFilterUserAction.UPDATE.getType(), filters[1].getInt(7, -1));
    }
}

/*
 * Builds a devices answer as nested MapObjects and checks how PushSourceParser maps it to Device
 * objects. The root holds devices under key 34, and each device holds push source statuses under
 * key 94. Each status holds filters under key 8, together with their markets, instruments and
 * signal options. Missing keys give a device id of -1, a timestamp of 0, an inactive device, an
 * empty status list and null optional fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldefen.alerts.component.Device;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.datastorage.notifications.PushSourceFilter;

import org.junit.Test;

/** The devices answer of the alerts server (key 34 devices, 94 statuses, 8 filters) parses into Device objects. */
public class PushSourceParserTest {

    private static MapObject filterMessage() {
        // Filter keys are: 1 filter id, 2 filter definition id, 3 name, 8 keywords, 9 markets, 11
        // instruments and 14 signal options. The true flags at keys 5 and 15 set exclude keywords
        // but not exclude markets.
        MapObject f = new MapObject(78);
        f.putInt(1, 12);
        f.putInt(2, 3);
        f.putString(3, "my keywords");
        f.putInt(4, 1);
        f.putBoolean(5, true);
        f.putStrings(8, new String[] {"oil", "gold"});
        f.putBoolean(15, true);
        // A market has its name at key 1 and its MIC list at key 2.
        MapObject market = new MapObject(81);
        market.putString(1, "NASDAQ");
        market.putStrings(2, new String[] {"XNAS"});
        f.putObjects(9, new MapObject[] {market});
        MapObject instrument = new MapObject(80);
        instrument.putString(1, "Apple");
        // The RIC sits at key 5; with no MIC key, getMic stays null.
        instrument.putString(5, "AAPL.O");
        f.putObjects(11, new MapObject[] {instrument});
        MapObject signal = new MapObject(85);
        signal.putInt(1, 2);
        f.putObjects(14, new MapObject[] {signal});
        return f;
    }

    @Test
    public void parsesDevicesWithStatusesAndFilters() {
        // Status keys are: 1 push source id, 2 active, 3 time zone, 4 and 5 interval bounds in
        // minutes (480 is 08:00 and 1200 is 20:00), and 8 filters.
        MapObject status = new MapObject(46);
        status.putInt(1, 7);
        status.putBoolean(2, true);
        status.putString(3, "Europe/Paris");
        status.putInt(4, 480);
        status.putInt(5, 1200);
        status.putObjects(8, new MapObject[] {filterMessage()});

        MapObject device = new MapObject(0);
        // Device keys are: 31 token, 56 name, 32 id, 43 type, 68 active, 93 timestamp and 94
        // statuses.
        device.putString(31, "token-1");
        device.putString(56, "My phone");
        device.putInt(32, 42);
        device.putString(43, "android");
        device.putBoolean(68, true);
        device.putLong(93, 1700000000000L);
        device.putObjects(94, new MapObject[] {status});

        MapObject root = new MapObject(34);
        root.putObjects(34, new MapObject[] {device});

        PushSourceParser parser = new PushSourceParser(1, root);

        assertEquals(1, parser.getDevices().size());
        Device d = (Device) parser.getDevices().get(0);
        assertEquals(42, d.getDeviceId());
        assertEquals("My phone", d.getDeviceName());
        assertEquals("token-1", d.getDeviceToken());
        assertEquals("android", d.getDeviceType());
        assertTrue(d.isActive());
        assertEquals(1700000000000L, d.getTimestamp());

        DevicePushSourceStatus s = (DevicePushSourceStatus) d.getPushSourceStatus().get(0);
        assertEquals(7, s.getPushSourceId());
        assertTrue(s.isActive());
        assertEquals("Europe/Paris", s.getIntervalTz());
        assertEquals(480, s.getIntervalStartMin());
        assertEquals(1200, s.getIntervalEndMin());
        // No key sets a sound, so it reads null.
        assertNull(s.getSound());

        PushSourceFilter f = s.getFilters()[0];
        assertEquals(12, f.getFilterId());
        assertEquals(3, f.getFilterDefId());
        assertEquals("my keywords", f.getName());
        assertEquals(2, f.getKeywords().length);
        assertTrue(f.isExcludeKeywordsFlag());
        assertFalse(f.isExcludeMarketsFlag());
        assertEquals("NASDAQ", f.getMarkets()[0].getName());
        assertEquals("XNAS", f.getMarkets()[0].getMics()[0]);
        assertEquals("Apple", f.getInstruments()[0].getName());
        assertEquals("AAPL.O", f.getInstruments()[0].getRic());
        assertNull(f.getInstruments()[0].getMic());
        assertEquals(2, f.getSignalOptions()[0].getTrend());
        // absent lists stay null
        assertNull(f.getCountries());
        assertNull(f.getAnalysisOptions());
        assertNull(f.getSecurityType());
    }

    @Test
    public void absentKeysGiveTheParserDefaults() {
        MapObject root = new MapObject(34);
        // A device with no keys at all still gives a Device, with the default values checked
        // below.
        root.putObjects(34, new MapObject[] {new MapObject(0)});

        Device d = (Device) new PushSourceParser(1, root).getDevices().get(0);

        assertEquals(-1, d.getDeviceId());
        assertFalse(d.isActive());
        assertEquals(0L, d.getTimestamp());
        assertTrue(d.getPushSourceStatus().isEmpty());
    }

    @Test
    public void noDevicesKeyGivesAnEmptyList() {
        // Without key 34, the device list is empty, not null.
        assertTrue(new PushSourceParser(1, new MapObject(34)).getDevices().isEmpty());
    }
}

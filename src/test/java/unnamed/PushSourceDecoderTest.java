/*
 * Builds server messages as MapObject trees with integer keys and checks how PushSourceDecoder
 * turns them into PushSource objects. A list object holds the sources under key 6. A source may
 * hold filter definitions under key 19, each with markets, instruments and analysis options nested
 * as further objects. Missing keys give null or an empty list rather than an error.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldefen.swsapi.AnalysisTrend;
import com.veldefen.swsapi.PushSource;
import com.veldefen.swsapi.PushSourceFilterDefinition;
import com.veldefen.swsapi.PushSourceFilterInstrument;
import com.veldefen.swsapi.PushSourceFilterMarket;
import com.veldefen.swsapi.PushSourceFilterType;
import com.veldefen.swsapi.PushSourceType;
import com.veldefen.swsapi.PushSourceVersion;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The push source list that the server sends (a map object, key 6 holding the sources) decodes into PushSource. */
public class PushSourceDecoderTest {

    /**
     * Keys 1, 4, 7, 10, 11, 14 and 15 carry the id, parent id, name, type, version, description
     * and headline. The flags at keys 2 and 16 are both true, matching isHistorical and
     * isChartEnabled.
     */
    private static MapObject source(int id, int parent) {
        MapObject s = new MapObject(0);
        s.putInt(1, id);
        s.putBoolean(2, true);
        s.putInt(4, parent);
        s.putString(7, "Forex analyses");
        s.putInt(10, PushSourceType.ANALYSES.getValue());
        s.putInt(11, PushSourceVersion.ANALYSES.getValue());
        s.putString(14, "the description");
        s.putString(15, "the headline");
        s.putBoolean(16, true);
        return s;
    }

    @Test
    public void decodesEverySourceWithItsFields() {
        MapObject list = new MapObject(0);
        // The second source names the first, id 5, as its parent.
        list.putObjects(6, new MapObject[] {source(5, 0), source(6, 5)});

        PushSourceDecoder decoder = new PushSourceDecoder(3, list);

        List sources = decoder.getPushSources();
        assertEquals(2, sources.size());
        PushSource first = (PushSource) sources.get(0);
        assertEquals(5, first.getId());
        assertTrue(first.isHistorical());
        // No key sets VIP, so it reads false.
        assertFalse(first.isVip());
        assertEquals("Forex analyses", first.getName());
        assertEquals(PushSourceType.ANALYSES, first.getType());
        assertEquals(PushSourceVersion.ANALYSES, first.getVersion());
        // key 14 is the description and key 15 the headline
        assertEquals("the description", first.getDescription());
        assertEquals("the headline", first.getHeadline());
        assertTrue(first.isChartEnabled());
        // No key sets a localized name, so it stays null.
        assertNull(first.getI18nName());
        // no key 19: no filter list at all
        assertNull(first.getFilterDefinitions());
        assertEquals(5, ((PushSource) sources.get(1)).getParentId());
    }

    @Test
    public void decodesFilterDefinitionsWithMarketsInstrumentsAndTrends() {
        MapObject market = new MapObject(0);
        market.putString(1, "XNAS");
        // A market carries its code at key 1 and its instrument ids as a string list at key 2.
        market.putStrings(2, new String[] {"AAPL", "MSFT"});
        MapObject instrument = new MapObject(0);
        instrument.putString(1, "EURUSD");
        instrument.putString(2, "EUR/USD");
        MapObject analysisOptions = new MapObject(0);
        // The trends go in as a raw byte array, one byte per AnalysisTrend value, placed directly
        // in the values map. They decode to a list in the same order.
        analysisOptions.values.put(1, new ArrayValue(new byte[] {(byte) AnalysisTrend.ALL.getValue(), (byte) AnalysisTrend.TREND_CHANGE.getValue()}));
        analysisOptions.putBoolean(2, true);
        // This options object has no keys, and the decoder turns it into null.
        MapObject signalOptionsWithoutKeys = new MapObject(0);

        MapObject filter = new MapObject(0);
        // Filter keys are: 1 id, 2 name, 3 type, 4 category keys, 5 markets, 6 asset keys, 7
        // instruments, 11 analysis options and 12 signal options.
        filter.putInt(1, 9);
        filter.putString(2, "Instruments");
        filter.putInt(3, PushSourceFilterType.INSTRUMENT.getValue());
        filter.putStrings(4, new String[] {"fx"});
        filter.putObjects(5, new MapObject[] {market});
        filter.putInts(6, new int[] {1, 2});
        filter.putObjects(7, new MapObject[] {instrument});
        filter.putObject(11, analysisOptions);
        filter.putObject(12, signalOptionsWithoutKeys);

        MapObject s = source(5, 0);
        s.putObjects(19, new MapObject[] {filter});
        MapObject list = new MapObject(0);
        list.putObjects(6, new MapObject[] {s});

        PushSource decoded = (PushSource) new PushSourceDecoder(3, list).getPushSources().get(0);

        PushSourceFilterDefinition def = decoded.getFilterDefinitions().get(0);
        assertEquals(9, def.getId());
        assertEquals("Instruments", def.getName());
        assertEquals(PushSourceFilterType.INSTRUMENT, def.getType());
        assertEquals(Arrays.asList("fx"), def.getCategoryKeys());
        PushSourceFilterMarket m = def.getMarkets().get(0);
        assertEquals("XNAS", m.getMarketCode());
        assertEquals(Arrays.asList("AAPL", "MSFT"), m.getInstrumentIds());
        // Key 6 held two ints, so there are two asset keys.
        assertEquals(2, def.getAssetKeys().length);
        PushSourceFilterInstrument i = def.getInstruments().get(0);
        assertEquals("EURUSD", i.getInstrumentId());
        assertEquals("EUR/USD", i.getInstrumentCode());
        assertEquals(Arrays.asList(AnalysisTrend.ALL, AnalysisTrend.TREND_CHANGE), def.getAnalysisOptions().getTrends());
        assertTrue(def.getAnalysisOptions().isHideAllSignals());
        // a signal option object without key 1 decodes to no option
        assertNull(def.getSignalOptions());
        // absent string lists are not set
        assertNull(def.getPeriodKeys());
        assertNull(def.getPeriodMarkets());
    }

    @Test
    public void aListWithoutSourcesDecodesToNoSources() {
        // With no key 6, the decoder returns an empty list, not null.
        assertTrue(new PushSourceDecoder(3, new MapObject(0)).getPushSources().isEmpty());
    }
}

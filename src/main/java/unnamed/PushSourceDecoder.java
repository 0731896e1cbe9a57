/*
 * Decodes integer-keyed MapObject trees into push source definitions. The constructor reads the
 * array under key 6 and turns each entry into a PushSource through readPushSource. That method
 * reads filters under key 19 through readFilterDefinition, which hands markets, instruments,
 * analysis options and signal options to the smaller readers. Absent keys fall back to 0, false or
 * null, and absent nested arrays become null lists rather than empty ones, except the top-level
 * source list. Keys are fixed per reader, so each reader must receive the map at its own level.
 */
package unnamed;

import com.veldefen.swsapi.AnalysisOptionsDefinition;
import com.veldefen.swsapi.AnalysisTrend;
import com.veldefen.swsapi.PushSource;
import com.veldefen.swsapi.PushSourceFilterDefinition;
import com.veldefen.swsapi.PushSourceFilterInstrument;
import com.veldefen.swsapi.PushSourceFilterMarket;
import com.veldefen.swsapi.PushSourceFilterType;
import com.veldefen.swsapi.PushSourceType;
import com.veldefen.swsapi.PushSourceVersion;
import com.veldefen.swsapi.SignalOptionDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushSourceDecoder {

    public List pushSources;
    public int protocolVersion;

    public PushSourceDecoder(int protocol, MapObject mapObject) {
        this.protocolVersion = protocol;

        // Created before decoding, so getPushSources returns a list, possibly empty, and never
        // null.
        pushSources = new ArrayList();

        // A missing key 6 leaves an empty source list.
        MapObject[] sources = mapObject.getObjects(6, null);
        if (sources != null) {
            for (int x = 0; x < sources.length; x++) {
                pushSources.add(this.readPushSource(sources[x]));
            }
        }
    }

    public final AnalysisOptionsDefinition readAnalysisOptions(MapObject mapObject) {

        List trends = null;
        // Each byte is mapped through AnalysisTrend.fromValue in order. An absent key 1 passes
        // null trends to the definition, while an empty array gives an empty list.
        byte[] trendKeys = mapObject.getBytes(1, null);
        if (trendKeys != null) {
            trends = new ArrayList();
            for (int x = 0; x < trendKeys.length; x++) {
                trends.add(AnalysisTrend.fromValue(trendKeys[x]));
            }
        }

        boolean hideAllSignalV1 = mapObject.getBoolean(2, false);

        AnalysisOptionsDefinition opt = new AnalysisOptionsDefinition();
        opt.setTrends(trends);
        opt.setHideAllSignals(hideAllSignalV1);
        return opt;
    }

    public final PushSource readPushSource(MapObject mapObject) {
        int id = mapObject.getInt(1, 0);
        boolean historical = mapObject.getBoolean(2, false);
        boolean vip = mapObject.getBoolean(3, false);

        int cate = mapObject.getInt(4, 0);
        int freq = mapObject.getInt(5, 0);

        // String keys default to null, so an absent name, translated name or remark stays null on
        // the PushSource.
        String name = mapObject.getStringOrDefault(7, null);
        String i18nName = mapObject.getStringOrDefault(8, null);
        String remark = mapObject.getStringOrDefault(9, null);
        int type = mapObject.getInt(10, 0);
        int version = mapObject.getInt(11, 0);

        // The headline comes from key 15 and the description from key 14.
        String headline = mapObject.getStringOrDefault(15, null);
        String description = mapObject.getStringOrDefault(14, null);

        boolean chartEnabled = mapObject.getBoolean(16, false);
        boolean financeEnabled = mapObject.getBoolean(17, false);
        boolean onceOption = mapObject.getBoolean(18, false);

        MapObject[] filters = mapObject.getObjects(19, null);
        List filterList = null;
        if (filters != null) {
            filterList = new ArrayList();
            for (int x = 0; x < filters.length; x++) {
                filterList.add(this.readFilterDefinition(filters[x]));
            }
        }

        boolean repeatable = mapObject.getBoolean(20, false);

        PushSource source = new PushSource();
        source.setId(id);
        source.setHistorical(historical);
        source.setVip(vip);
        source.setCategory(cate);
        source.setFrequency(freq);
        source.setName(name);
        source.setI18nName(i18nName);
        source.setRemark(remark);
        // Type and version pass their raw ints to fromValue, using 0 when the key is absent.
        source.setType(PushSourceType.fromValue(type));
        source.setVersion(PushSourceVersion.fromValue(version));
        source.setDescription(description);
        source.setHeadline(headline);
        source.setChartEnabled(chartEnabled);
        source.setFinanceEnabled(financeEnabled);
        source.setOnceOption(onceOption);
        source.setFilters(filterList);
        source.setRepeatable(repeatable);
        return source;
    }

    public final PushSourceFilterDefinition readFilterDefinition(MapObject mapObject) {
        int id = mapObject.getInt(1, 0);
        String name = mapObject.getStringOrDefault(2, null);
        int type = mapObject.getInt(3, 0);

        // This is the only string array read without an explicit default, and a null result leaves
        // the category keys unset.
        String[] categoryKeys = mapObject.getStrings(4);

        List marketList = null;
        MapObject[] markets = mapObject.getObjects(5, null);
        if (markets != null) {
            marketList = new ArrayList();
            for (int x = 0; x < markets.length; x++) {
                marketList.add(this.readFilterMarket(markets[x]));
            }
        }

        // Asset keys are passed on as the raw int array, possibly null, while the string arrays
        // are turned into lists.
        int[] assetKeys = mapObject.getInts(6, null);

        List instrumentList = null;
        MapObject[] instruments = mapObject.getObjects(7, null);
        if (instruments != null) {
            instrumentList = new ArrayList();
            for (int x = 0; x < instruments.length; x++) {
                instrumentList.add(this.readFilterInstrument(instruments[x]));
            }
        }

        String[] periodKeys = mapObject.getStringsOrDefault(8, null);

        List periodMarketList = null;
        // Period markets under key 9 use the instrument layout and go through
        // readFilterInstrument, just like key 7.
        MapObject[] periodMarkets = mapObject.getObjects(9, null);
        if (periodMarkets != null) {
            periodMarketList = new ArrayList();
            for (int x = 0; x < periodMarkets.length; x++) {
                periodMarketList.add(this.readFilterInstrument(periodMarkets[x]));
            }
        }

        String[] macdRanges = mapObject.getStringsOrDefault(10, null);

        AnalysisOptionsDefinition analysisOptions = null;
        MapObject analysisOption = mapObject.getObject(11, null);
        if (analysisOption != null) {
            analysisOptions = this.readAnalysisOptions(analysisOption);
        }

        SignalOptionDefinition signalOptions = null;
        MapObject signalOpt = mapObject.getObject(12, null);
        if (signalOpt != null) {
            signalOptions = this.readSignalOption(signalOpt);
        }

        String[] bollingerRanges = mapObject.getStringsOrDefault(13, null);

        // The filter type is resolved from its raw int, and id and name default to 0 and null.
        PushSourceFilterDefinition def = new PushSourceFilterDefinition(id, name, PushSourceFilterType.fromValue(type));
        if (categoryKeys != null) {
            // Arrays.asList gives a fixed-size list backed by the decoded array; an absent array
            // skips the setter altogether.
            def.setCategoryKeys(Arrays.asList(categoryKeys));
        }
        // List fields built from nested objects are set even when they are null.
        def.setMarkets(marketList);

        def.setAssetKeys(assetKeys);
        def.setInstruments(instrumentList);

        if (periodKeys != null) {
            def.setPeriodKeys(Arrays.asList(periodKeys));
        }

        def.setPeriodMarkets(periodMarketList);

        if (macdRanges != null) {
            def.setMacdRanges(Arrays.asList(macdRanges));
        }

        def.setAnalysisOptions(analysisOptions);

        def.setSignalOptions(signalOptions);

        if (bollingerRanges != null) {
            def.setBollingerRanges(Arrays.asList(bollingerRanges));
        }

        return def;
    }

    public final PushSourceFilterInstrument readFilterInstrument(MapObject mapObject) {
        String instrumentId = mapObject.getStringOrDefault(1, null);
        String instrumentCode = mapObject.getStringOrDefault(2, null);
        String dataIds = mapObject.getStringOrDefault(3, null);
        String countryIds = mapObject.getStringOrDefault(4, null);
        String exchangeIds = mapObject.getStringOrDefault(5, null);
        // Only the id goes to the constructor; the other four keys are set as strings, each null
        // when absent.
        PushSourceFilterInstrument instrument = new PushSourceFilterInstrument(instrumentId);
        instrument.setInstrumentCode(instrumentCode);
        instrument.setDataIds(dataIds);
        instrument.setCountryIds(countryIds);
        instrument.setExchangeIds(exchangeIds);
        return instrument;
    }

    public final PushSourceFilterMarket readFilterMarket(MapObject mapObject) {
        String marketCode = mapObject.getStringOrDefault(1, null);
        String[] instrumentIds = mapObject.getStringsOrDefault(2, null);
        PushSourceFilterMarket market = new PushSourceFilterMarket(marketCode);
        // As with the filter fields, an absent key 2 leaves the instrument ids unset.
        if (instrumentIds != null) {
            market.setInstrumentIds(Arrays.asList(instrumentIds));
        }
        return market;
    }

    public List getPushSources() {
        return this.pushSources;
    }

    public final SignalOptionDefinition readSignalOption(MapObject mapObject) {

        byte[] signalKeys = mapObject.getBytes(1, null);
        // Without key 1 the whole signal option is null, so a filter whose signal object lacks key
        // 1 gets no signal options.
        if (signalKeys == null) {
            return null;
        }

        List signals = new ArrayList();

        for (int x = 0; x < signalKeys.length; x++) {
            // Signals use the same AnalysisTrend mapping as the trends in readAnalysisOptions.
            signals.add(AnalysisTrend.fromValue(signalKeys[x]));
        }

        SignalOptionDefinition option = new SignalOptionDefinition();
        option.setSignals(signals);
        return option;
    }

}

/*
 * Builds the nested MapObject message that reports a device's push source status, and hands it
 * with a response listener to FilteredSignal. buildRequest wraps buildStatusMessage. That message
 * gets its filter list from buildFilters, which in turn calls buildMarkets, buildInstruments,
 * buildAnalysisOptions and buildSignalOptions for each filter. Every MapObject is created with a
 * type number and filled by numbered fields. Optional parts are skipped when the helper returns
 * null for absent input.
 */
package unnamed;

import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.datastorage.notifications.PushSourceAnalysisOption;
import com.veldefen.datastorage.notifications.PushSourceFilter;
import com.veldefen.datastorage.notifications.PushSourceFilterInstrument;
import com.veldefen.datastorage.notifications.PushSourceFilterMarket;
import com.veldefen.datastorage.notifications.PushSourceSignalOption;

public class PushSourceStatusRequest extends FilteredSignal {
    public PushSourceStatusRequest(int requestId, DevicePushSourceStatus status, FilteredSignal.FilterListener responseListener) {
        super(buildRequest(requestId, status), responseListener);
    }

    public static MapObject buildRequest(int requestId, DevicePushSourceStatus status) {
        // The outer message carries the request id in field 1, the status message in field 2 and
        // the default protocol from LocaleFieldTable in field 106.
        MapObject msg = new MapObject(76);
        msg.putInt(1, requestId);
        msg.putObject(2, buildStatusMessage(status));
        msg.putInt(106, LocaleFieldTable.defaultProtocol);
        return msg;
    }

    public static MapObject buildStatusMessage(DevicePushSourceStatus status) {
        MapObject pushSourceStatusMsg = new MapObject(46);
        pushSourceStatusMsg.putInt(1, status.getPushSourceId());
        pushSourceStatusMsg.putBoolean(2, status.isActive());
        String intervalTimezone = status.getIntervalTz();
        if (!StringUtils3.isBlank(intervalTimezone)) {
            pushSourceStatusMsg.putStringIfNotEmpty(3, intervalTimezone);
        }
        // The interval start and end minutes are written even when no timezone was added above.
        pushSourceStatusMsg.putInt(4, status.getIntervalStartMin());
        pushSourceStatusMsg.putInt(5, status.getIntervalEndMin());
        pushSourceStatusMsg.putStringIfNotEmpty(6, status.getSound());
        // A null here means the status had no filters, so field 8 is left out.
        MapObject[] filters = buildFilters(status);
        if (filters != null) {
            pushSourceStatusMsg.putObjectsIfNotEmpty(8, filters);
        }
        return pushSourceStatusMsg;
    }

    public static MapObject[] buildAnalysisOptions(PushSourceFilter filter) {
        PushSourceAnalysisOption[] analysisOpts = filter.getAnalysisOptions();
        if (analysisOpts == null) {
            return null;
        }
        // The output keeps the input's length and order, so an empty input array gives an empty
        // array, not null.
        MapObject[] analysisMsgs = new MapObject[analysisOpts.length];
        for (int i = 0; i < analysisOpts.length; i++) {
            MapObject analysisMsg = new MapObject(83);
            analysisMsg.putInt(1, analysisOpts[i].getType());
            analysisMsg.putBoolean(2, analysisOpts[i].isCheckTarget());
            analysisMsgs[i] = analysisMsg;
        }
        return analysisMsgs;
    }

    public static MapObject[] buildInstruments(PushSourceFilter filter) {
        PushSourceFilterInstrument[] instruments = filter.getInstruments();
        if (instruments == null) {
            return null;
        }
        MapObject[] instrumentMsgs = new MapObject[instruments.length];
        for (int i = 0; i < instruments.length; i++) {
            MapObject instrumentMsg = new MapObject(80);
            // Every identifier goes through putStringIfNotEmpty rather than a plain put.
            instrumentMsg.putStringIfNotEmpty(1, instruments[i].getName());
            instrumentMsg.putStringIfNotEmpty(2, instruments[i].getMic());
            instrumentMsg.putStringIfNotEmpty(3, instruments[i].getTicker());
            instrumentMsg.putStringIfNotEmpty(4, instruments[i].getIsin());
            instrumentMsg.putStringIfNotEmpty(5, instruments[i].getRic());
            instrumentMsgs[i] = instrumentMsg;
        }
        return instrumentMsgs;
    }

    public static MapObject[] buildFilters(DevicePushSourceStatus status) {
        PushSourceFilter[] filters = status.getFilters();
        // Both null and empty give null, so the status message leaves out field 8 instead of
        // sending an empty list.
        if (filters == null || filters.length == 0) {
            return null;
        }
        MapObject[] filterMsgs = new MapObject[filters.length];
        for (int i = 0; i < filters.length; i++) {
            MapObject filterMsg = new MapObject(78);
            filterMsg.putStringIfNotEmpty(3, filters[i].getName());
            filterMsg.putInt(2, filters[i].getFilterDefId());
            filterMsg.putInt(4, filters[i].getType());
            filterMsg.putBoolean(5, filters[i].isActive());
            filterMsg.putBoolean(6, filters[i].isLocked());
            // The filter id goes into field 1 only when the user action is not 1; the action
            // itself is always written to field 7.
            if (filters[i].getUserAction() != 1) {
                filterMsg.putInt(1, filters[i].getFilterId());
            }
            filterMsg.putInt(7, filters[i].getUserAction());
            String[] keywords = filters[i].getKeywords();
            // Each list is written together with its exclude flag, and only when the list is
            // present: keywords 8/15, markets 9/16, security types 10/17, instruments 11/18,
            // countries 12/19. Analysis options (13) and signal options (14) carry no flag.
            if (keywords != null) {
                filterMsg.putStrings(8, ArrayUtils.removeValue(keywords, null));
                filterMsg.putBoolean(15, filters[i].isExcludeKeywordsFlag());
            }
            MapObject[] marketMsgs = buildMarkets(filters[i]);
            // Only a null market array is skipped; an empty one is still written with putObjects,
            // along with its exclude flag.
            if (marketMsgs != null) {
                filterMsg.putObjects(9, marketMsgs);
                filterMsg.putBoolean(16, filters[i].isExcludeMarketsFlag());
            }
            if (filters[i].getSecurityType() != null) {
                filterMsg.putInts(10, filters[i].getSecurityType());
                filterMsg.putBoolean(17, filters[i].isExcludeSecurityTypesFlag());
            }
            MapObject[] instrumentMsgs = buildInstruments(filters[i]);
            if (instrumentMsgs != null) {
                filterMsg.putObjects(11, instrumentMsgs);
                filterMsg.putBoolean(18, filters[i].isExcludeInstrumentsFlag());
            }
            String[] countries = filters[i].getCountries();
            if (countries != null) {
                filterMsg.putStrings(12, ArrayUtils.removeValue(countries, null));
                filterMsg.putBoolean(19, filters[i].isExcludeCountriesFlag());
            }
            MapObject[] analysisOptionMsgs = buildAnalysisOptions(filters[i]);
            if (analysisOptionMsgs != null) {
                filterMsg.putObjects(13, analysisOptionMsgs);
            }
            MapObject[] signalOptions = buildSignalOptions(filters[i]);
            if (signalOptions != null) {
                filterMsg.putObjects(14, signalOptions);
            }
            filterMsgs[i] = filterMsg;
        }
        return filterMsgs;
    }

    public static MapObject[] buildMarkets(PushSourceFilter filter) {
        PushSourceFilterMarket[] markets = filter.getMarkets();
        if (markets == null) {
            return null;
        }
        MapObject[] marketMsgs = new MapObject[markets.length];
        for (int i = 0; i < markets.length; i++) {
            MapObject marketMsg = new MapObject(81);
            marketMsg.putStringIfNotEmpty(1, markets[i].getName());
            String[] mics = markets[i].getMics();
            if (mics != null) {
                // Without mics, the market message holds at most its name.
                marketMsg.putStrings(2, ArrayUtils.removeValue(mics, null));
            }
            marketMsgs[i] = marketMsg;
        }
        return marketMsgs;
    }

    public static MapObject[] buildSignalOptions(PushSourceFilter filter) {
        PushSourceSignalOption[] signalOpts = filter.getSignalOptions();
        if (signalOpts == null) {
            return null;
        }
        MapObject[] signalMsgs = new MapObject[signalOpts.length];
        for (int i = 0; i < signalOpts.length; i++) {
            // Each signal option holds only its trend, in field 1 of a type 85 message.
            MapObject analysisMsg = new MapObject(85);
            analysisMsg.putInt(1, signalOpts[i].getTrend());
            signalMsgs[i] = analysisMsg;
        }
        return signalMsgs;
    }
}

/*
 * Turns a tree of MapObject records, whose fields are addressed by numeric keys, into device and
 * push-source model objects. The constructor eagerly parses every device record under key 34. Each
 * device pulls its statuses from key 94; each status pulls its filters from key 8; each filter
 * pulls markets, instruments, analysis options and signal options. Keys are local to a record
 * type, so key 1 means something different in each. Missing scalars take the default passed to the
 * getter, and missing nested lists become null arrays.
 */
package unnamed;

import com.veldefen.alerts.component.Device;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.datastorage.notifications.PushSourceAnalysisOption;
import com.veldefen.datastorage.notifications.PushSourceFilter;
import com.veldefen.datastorage.notifications.PushSourceFilterInstrument;
import com.veldefen.datastorage.notifications.PushSourceFilterMarket;
import com.veldefen.datastorage.notifications.PushSourceSignalOption;

import java.util.ArrayList;
import java.util.List;

public class PushSourceParser {
	
	public int userId;
	/**
	 * One Device per record under key 34, in record order; stays empty when the key is absent.
	 */
	public List devices;
	
	public PushSourceParser(int userId, MapObject root) {
		this.userId = userId;
		this.devices = new ArrayList();
		
		MapObject[] deviceReaders = root.getObjects(34, null);
		if (deviceReaders != null) {
			for (int i = 0; i < deviceReaders.length; i++) {
				this.devices.add(this.parseDevice(deviceReaders[i]));
			}
		}
	}
	
	public final Device parseDevice(MapObject pkt) {
		pkt.getStringOrDefault(2, null);
		String deviceToken = pkt.getStringOrDefault(31, null);
		String deviceName = pkt.getStringOrDefault(56, null);
		// Key 32 defaults to -1 and becomes the first Device constructor argument.
		int pl = pkt.getInt(32, -1);		
		String deviceType = pkt.getStringOrDefault(43, null);
		boolean deviceActive = pkt.getBoolean(68, false);
		// 0 when the record has no key 93.
		long timestamp = pkt.getLong(93, 0L);
		
		// The status list is never null, only empty; the nested arrays in filters and statuses
		// stay null instead.
		List analysisTypes = new ArrayList();
		MapObject[] statusReaders = pkt.getObjects(94, null);
		if (statusReaders != null) {
			for (int i = 0; i < statusReaders.length; i++) {
				analysisTypes.add(this.parseDeviceStatus(statusReaders[i]));
			}	
		}
		
		// The token is read before the name but passed after it; the argument order is key 32,
		// name, token, type.
		Device device = new Device(pl, deviceName, deviceToken, deviceType);
		device.setActive(deviceActive);
		device.setTimestamp(timestamp);
		device.setPushSourceStatus(analysisTypes);
		return device;
	}

	/**
	 * Returns the parser's own list, so changes made by callers affect later reads.
	 */
	public List getDevices() {
		return this.devices;
	}
	
	public final PushSourceAnalysisOption parseAnalysisOption(MapObject pkt) {
		int type = pkt.getInt(1, -1);
		boolean checkTarget = pkt.getBoolean(2, false);
		
		PushSourceAnalysisOption analysisOption = new PushSourceAnalysisOption();
		analysisOption.setType(type);
		analysisOption.setCheckTarget(checkTarget);
		
		return analysisOption;
	}
	
	public final PushSourceFilter parseFilter(MapObject pkt) {
		String name;

		// Filter and definition ids default to -1 when absent.
		int filterId = pkt.getInt(1, -1);
		int filterDefId = pkt.getInt(2, -1);
		name = pkt.getStringOrDefault(3, null);
		int type = pkt.getInt(4, -1);
		boolean active = pkt.getBoolean(5, false);
		boolean locked = pkt.getBoolean(6, false);
		String[] keywords = pkt.getStringsOrDefault(8, null);
		// Keys 15 to 19 are exclude flags paired with the lists at keys 8 to 12 (keywords,
		// markets, security types, instruments, countries). Each flag defaults to false.
		boolean keywordsExclude = pkt.getBoolean(15, false);
		
		MapObject[] markets = pkt.getObjects(9, null);
		PushSourceFilterMarket[] pushSourceMarkets = null;
		if (markets != null) {
			// Arrays are sized to the record count and filled by index, so record order is
			// preserved.
			pushSourceMarkets = new PushSourceFilterMarket[markets.length];
			for (int i = 0; i < markets.length; i++) {
				pushSourceMarkets[i] = this.parseMarket(markets[i]);
			}
		}
		
		boolean marketsExclude = pkt.getBoolean(16, false);
		int[] securityTypes = pkt.getInts(10, null);
		boolean securityTypesExclude = pkt.getBoolean(17, false);
		
		MapObject[] instruments = pkt.getObjects(11, null);		
		PushSourceFilterInstrument[] pushSourceInstruments = null;
		if (instruments != null) {
			pushSourceInstruments = new PushSourceFilterInstrument[instruments.length];
			for (int i = 0; i < instruments.length; i++) {
				pushSourceInstruments[i] = this.parseInstrument(instruments[i]);
			}
		}
		
		boolean instrumentsExclude = pkt.getBoolean(18, false);
		String[] countries = pkt.getStringsOrDefault(12, null);
		boolean countriesExclude = pkt.getBoolean(19, false);
				
		// Analysis options (13) and signal options (14) have no exclude flag.
		MapObject[] analysis = pkt.getObjects(13, null);
		PushSourceAnalysisOption[] pushSourceAnalysis = null;
		if (analysis != null) {
			pushSourceAnalysis = new PushSourceAnalysisOption[analysis.length];
			for (int i = 0; i < analysis.length; i++) {
				pushSourceAnalysis[i] = this.parseAnalysisOption(analysis[i]);
			}
		}
		
		MapObject[] signals = pkt.getObjects(14, null);
		PushSourceSignalOption[] pushSourceSignals = null;
		if (signals != null) {
			pushSourceSignals = new PushSourceSignalOption[signals.length];
			for (int i = 0; i < signals.length; i++) {
				pushSourceSignals[i] = this.parseSignalOption(signals[i]);
			}
		}
				
		// Only the name goes through the constructor; every other value is applied with setters,
		// and absent lists are set as null.
		PushSourceFilter filter = new PushSourceFilter(name);
		filter.setFilterId(filterId);
		filter.setFilterDefId(filterDefId);
		filter.setType(type);
		filter.setActive(active);
		filter.setLocked(locked);
		filter.setKeywords(keywords);
		filter.setExcludeKeywordsFlag(keywordsExclude);
		filter.setMarkets(pushSourceMarkets);
		filter.setExcludeMarketsFlag(marketsExclude);
		filter.setSecurityType(securityTypes);
		filter.setExcludeSecurityTypesFlag(securityTypesExclude);
		filter.setInstruments(pushSourceInstruments);
		filter.setExcludeInstrumentsFlag(instrumentsExclude);
		filter.setCountries(countries);
		filter.setExcludeCountriesFlag(countriesExclude);
		filter.setAnalysisOptions(pushSourceAnalysis);
		filter.setSignalOptions(pushSourceSignals);
	
		return filter;
	
	}
	
	public final PushSourceFilterMarket parseMarket(MapObject pkt) {
		String name = pkt.getStringOrDefault(1, null);
		// Key 2 holds an array of MIC strings; null when absent.
		String[] mics = pkt.getStringsOrDefault(2, null);
		
		PushSourceFilterMarket market = new PushSourceFilterMarket(name);
		market.setMics(mics);
		
		return market;
	}
	
	/**
	 * All five identifiers are optional strings; each is null when its key is absent.
	 */
	public final PushSourceFilterInstrument parseInstrument(MapObject pkt) {
		String name = pkt.getStringOrDefault(1, null);
		String mic = pkt.getStringOrDefault(2, null);
		String ticker = pkt.getStringOrDefault(3, null);
		String isin = pkt.getStringOrDefault(4, null);
		String ric = pkt.getStringOrDefault(5, null);
		
		PushSourceFilterInstrument instrument = new PushSourceFilterInstrument();
		instrument.setName(name);
		instrument.setMic(mic);
		instrument.setTicker(ticker);
		instrument.setIsin(isin);
		instrument.setRic(ric);
		return instrument;
	}
	
	public final PushSourceSignalOption parseSignalOption(MapObject pkt) {
		// -1 when key 1 is absent.
		int trend = pkt.getInt(1, -1);
		
		PushSourceSignalOption signalOption = new PushSourceSignalOption();
		signalOption.setTrend(trend);
		
		return signalOption;
	}
	
	public final DevicePushSourceStatus parseDeviceStatus(MapObject pkt) {
		// This id defaults to 0, unlike the -1 default used for other ids and for the interval
		// minutes below.
		int pushSourceId = pkt.getInt(1, 0);
		boolean active = pkt.getBoolean(2, false);
		String intervalTz = pkt.getStringOrDefault(3, null);
		int intervalStartMin = pkt.getInt(4, -1);
		int intervalEndMin = pkt.getInt(5, -1);
		String sound = pkt.getStringOrDefault(6, null);
		
		PushSourceFilter[] pushSourceFilters = null;
		// Filters stay null rather than empty when key 8 is absent.
		MapObject[] filters = pkt.getObjects(8, null);
		if (filters != null) {
			pushSourceFilters = new PushSourceFilter[filters.length];
			for (int i = 0; i < filters.length; i++) {
				pushSourceFilters[i] = this.parseFilter(filters[i]);
			}
		}
		
		DevicePushSourceStatus deviceStatus = new DevicePushSourceStatus();
		deviceStatus.setPushSourceId(pushSourceId);
		deviceStatus.setActive(active);
		deviceStatus.setIntervalTz(intervalTz);
		deviceStatus.setIntervalStartMin(intervalStartMin);
		deviceStatus.setIntervalEndMin(intervalEndMin);
		deviceStatus.setSound(sound);
		deviceStatus.setFilters(pushSourceFilters);
		
		return deviceStatus;
	}

    
}

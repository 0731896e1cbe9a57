/*
 * Describes one instrument in a user's workspace: symbol and market (joined as "symbol|market"),
 * trading account key, decimals, delay, tradability, status and display settings. A custom entry
 * is built from a name, with an optional full key that is split into symbol and market. A
 * provider-backed entry is built from an InstrumentInformation and a VeldeFenTradingAccount; it
 * copies their data and clears the custom flag. Attributes are a map keyed by Short:
 * parseAttributes fills it from "code:value|..." text, and serializeAttributes writes it back out.
 * DEFAULT_ORDER sorts lists of these instruments.
 */
package com.veldefen.core.config.user.workspace;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.InstrumentInformationStatus;
import com.veldefen.trade.commons.util.InstrumentType;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import unnamed.InstrumentKey;
import unnamed.ShortMapping;
import unnamed.Sized;
import unnamed.TradingAccountKeyProvider;

public class WorkspaceInstrument implements TradingAccountKeyProvider {
	/**
	 * Built from a provider id and a username; getAccountId and getUsername read its parts and
	 * return null when it is unset.
	 */
	public InstrumentKey tradingAccount;
	public String source;
	public String label;
	public String market;
	public String name;
	public String symbol;
	public String tradingSymbol;
	public String description;
	public String displayName;
	public String accountNumber;
	/**
	 * Set once from the registry's size at construction; with three entries registered, the id is
	 * 3.
	 */
	public final int instrumentId;

	public int instrumentType;
	public InstrumentInfoStatus status;
	public boolean custom;
	public int allDecimals;
	public int pipDecimals;
	public int delay;
	public Map attributes;
	public boolean askTradable;
	public boolean bidTradable;
	public boolean hidden;
	/** Section the instrument is listed under in grouped lists; null when it has none. */
	public String sector;
	/** Alternate symbol the instrument's snapshot is taken from; null when it has none. */
	public String alternate;
	/** Price format of the instrument; null when prices keep the feed's text. */
	public String format;
	/** Chart period, layout and position the instrument was opened with. */
	public int period;
	public String layout;
	public int index;
	/** Default chart mode (AlertChartPanel: 0 bid/ask, 1 OHLC, 2 both) used when the quote does not tell. */
	public int chartMode;
	/** Instrument group the trading back-end resolves the quote by (QuoteMonitor); null for an instrument of the account itself. */
	public String groupName;
	
	// Instruments of type 4 come first, the rest are ordered by name ignoring case.
	public static final Comparator DEFAULT_ORDER = new Comparator() {
		// Both arguments must be WorkspaceInstrument, or the cast throws ClassCastException.
		public int compare(Object o1, Object o2) {
			return compareInstruments((WorkspaceInstrument)o1, (WorkspaceInstrument)o2);
		}
		
		// Example: a type-4 "Zeta" sorts before a type-0 "alpha"; between two type-0 entries,
		// "abc" sorts before "ABD".
		public int compareInstruments (WorkspaceInstrument a1, WorkspaceInstrument a2){
			if (a1.getInstrumentType() == 4 && a2.getInstrumentType() != 4)
				return -1;
			if (a2.getInstrumentType() == 4 && a1.getInstrumentType() != 4)
				return 1;
			return a1.getName().compareToIgnoreCase(a2.getName());
		}
		
	};

	/**
	 * A value of -1 leaves the decimals and the delay unset. A new entry is custom, of type 0, and
	 * tradable on both sides.
	 */
	public WorkspaceInstrument(String name, Sized idReg) {
		this.name = name;
		this.instrumentId = idReg.size();
		this.custom = true;
		this.allDecimals = -1;
		this.pipDecimals = -1;
		this.instrumentType = 0;
		this.delay = -1;
		askTradable = true;
		bidTradable = true;
	}

	public WorkspaceInstrument(String fullKey, String name, Sized idReg) {
		this(name, idReg);
		parseKey(fullKey);
	}

	public WorkspaceInstrument(InstrumentInformation ii, VeldeFenTradingAccount app, String market, Sized idReg) {
		// buildKey joins the symbol and market, and parseKey in the chained constructor splits
		// them back apart.
		this(buildKey(ii.getSymbol(), market), ii.getName(), idReg);
		this.custom = false;
		this.allDecimals = ii.getAllDecimals();
		this.pipDecimals = ii.getPipDecimals();
		this.tradingAccount = new InstrumentKey(app.getProviderId(), app.getTradingUsername());
		this.askTradable = ii.isAskTradable();
		this.bidTradable = ii.isBidTradable();
		this.accountNumber = app.getProviderName();

		// The delay stays -1 when the provider gives none.
		if (ii.getDelay() != null) {
			this.delay = ii.getDelay().intValue();
		}

		InstrumentInformationStatus iiStatus = ii.getInstrumentInformationStatus();
		if (iiStatus != null) {
			this.setStatus(iiStatus);
		}

		this.applyInstrumentType(ii.getInstrumentType());
	}

	public static String buildKey(String symbol, String market) {
		return symbol + "|" + market;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isCustom() {
		return this.custom;
	}

	/**
	 * Creates the map on first use; the key is boxed to Short.
	 */
	public void putAttribute(short key, String value) {
		ensureAttributes();
		attributes.put(Short.valueOf(key), value);
	}

	public void setAskTradable(boolean askTradable) {
		this.askTradable = askTradable;
	}

	public void setBidTradable(boolean bidTradable) {
		this.bidTradable = bidTradable;
	}

	public void setTradingSymbol(String tradingSymbol) {
		this.tradingSymbol = tradingSymbol;
	}

	public void setAllDecimals(int allDecimals) {
		this.allDecimals = allDecimals;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * Example: "5:foo|bar|7:x:y" skips "bar", which has no colon, and splits only at the first
	 * colon, so code 7 gets "x:y". Each entry is stored under codeToClass.mapReverse(code), not
	 * under the code itself. A code that is not a short number throws NumberFormatException. Null
	 * text does nothing and leaves the map uncreated.
	 */
	public void parseAttributes(String attributes, ShortMapping codeToClass) {
		if (attributes != null) {
			ensureAttributes();

			for (String nameValue : Pattern.compile("\\|").split(attributes)) {
				String[] nameValueStr = new String[2];
				int ind = nameValue.indexOf(':');

				if (ind >= 0) {
					nameValueStr[0] = nameValue.substring(0, ind);
					nameValueStr[1] = nameValue.substring(ind + 1);
					Short code = Short.valueOf(nameValueStr[0]);
					final short type = codeToClass.mapReverse(code);
					this.attributes.put(Short.valueOf(type), nameValueStr[1]);
				}
			}
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	/**
	 * Copies the message and the mapped code into a new InstrumentInfoStatus; null clears the
	 * status.
	 */
	public void setStatus(InstrumentInformationStatus status) {
		if (status != null)
			this.status = new InstrumentInfoStatus(mapStatusCode(status.getStatusCode()), status.getMessage());
		else {
			this.status = null;
		}
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setPipDecimals(int pipDecimals) {
		this.pipDecimals = pipDecimals;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setTradingAccountKey(InstrumentKey key) {
		this.tradingAccount = key;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void parseKey(String fullKey) {
		if (fullKey == null) {
			throw new NullPointerException("The quote symbol key cannot be null.");
		}

		// 124 is the character '|'. Splitting at the last one turns "A|B|C" into symbol "A|B" and
		// market "C". A key with no '|' makes substring(0, -1) throw
		// StringIndexOutOfBoundsException.
		int index = fullKey.lastIndexOf(124);
		this.symbol = fullKey.substring(0, index);
		this.market = fullKey.substring(index + 1);
	}

	public void setDelay(Double delay) {
		if (delay == null) {
			return;
		}

		// The fraction is cut off toward zero, so 2.9 becomes 2.
		this.delay = (int) delay.doubleValue();
	}

	public void setTradingAccount(String source, String accountNumber) {
		this.tradingAccount = new InstrumentKey(source, accountNumber);
	}

	public void setInstrumentType(int instrumentType) {
		this.instrumentType = instrumentType;
	}

	public void applyInstrumentType(InstrumentType value) {
	}

	@Override
	public InstrumentKey getTradingAccountKey() {
		return this.tradingAccount;
	}

	/**
	 * Writes each entry as "key:value" and joins the entries with '|', in the Hashtable's
	 * iteration order, which is not insertion order. Keys are written as stored. Returns null when
	 * there are no attributes.
	 */
	public String serializeAttributes() {
		if ((attributes != null) && (attributes.size() > 0)) {
			StringBuilder sb = new StringBuilder();

			for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				sb.append(((Short) entry.getKey()).shortValue()).append(":").append((String) entry.getValue());

				if (i.hasNext()) {
					sb.append("|");
				}
			}

			return sb.toString();
		}

		return null;
	}

	/**
	 * Each code maps to the constant of the same name, and anything unmatched falls back to
	 * Tradeable. A null code throws NullPointerException at the switch.
	 */
	public final InstrumentInfoStatus.StatusCode mapStatusCode(InstrumentInformationStatus.StatusCode code) {
		switch (code) {
		case Tradeable:
			return InstrumentInfoStatus.StatusCode.Tradeable;
		case ClosedMarket:
			return InstrumentInfoStatus.StatusCode.ClosedMarket;
		case EOD:
			return InstrumentInfoStatus.StatusCode.EOD;
		case Delayed:
			return InstrumentInfoStatus.StatusCode.Delayed;
		case NotAllowed:
			return InstrumentInfoStatus.StatusCode.NotAllowed;
		}

		return InstrumentInfoStatus.StatusCode.Tradeable;
	}

	public boolean isAskTradable() {
		return this.askTradable;
	}

	public boolean isBidTradable() {
		return this.bidTradable;
	}

	public String getTradingSymbol() {
		return tradingSymbol;
	}

	/**
	 * Cuts at the last '@': "ABC@X" gives "ABC", and a symbol with no '@' is returned as it is.
	 */
	public String getBaseSymbol() {
		int index = this.symbol.lastIndexOf("@");
		if (index != -1) {
			return this.symbol.substring(0, index);
		}

		return this.symbol;
	}

	public int getAllDecimals() {
		return allDecimals;
	}

	public int getDelay() {
		return delay;
	}

	public Map getAttributes() {
		ensureAttributes();
		return attributes;
	}

	public String getSector() {
		return sector;
	}

	public void setSector(String sector) {
		this.sector = sector;
	}

	public String getDescription() {
		return description;
	}

	public InstrumentInfoStatus getStatus() {
		return status;
	}

	public String getLabel() {
		// Only type-0 entries get a built label: symbol "EUR|USD" gives "FXEURUSD". Other types
		// return null when no label is set.
		if ((label == null) && (instrumentType == 0)) {
			return "FX" + symbol.replace("|", "");
		}
			
		return label;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	public int getPipDecimals() {
		return pipDecimals;
	}

	public String getMarket() {
		return market;
	}

	public int getInstrumentId() {
		return instrumentId;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getFullKey()
    {
        
        // Same "symbol|market" form that buildKey produces and parseKey reads.
        return symbol + "|" + market;
    }
    
    @Override
	public final String toString ()
    {
       return getClass().getSimpleName() + "[name=" + name + "]";
    }
    
    public String getAccountId() {
    	if (tradingAccount == null)
    		return null;
        return tradingAccount.getProviderId();
    }
    
    public String getUsername() {
    	if (tradingAccount == null)
    		return null;
        return tradingAccount.getUsername();
    }

	public int getChartMode() {
		return this.chartMode;
	}

	public int getInstrumentType() {
		return instrumentType;
	}

	/**
	 * A Hashtable rejects null keys and values, so putAttribute with a null value throws
	 * NullPointerException.
	 */
	public final void ensureAttributes() {
		if (attributes == null)
			attributes = new Hashtable();
	}

	public String getAlternate() {
		return alternate;
	}

	public void setAlternate(String alternate) {
		this.alternate = alternate;
	}

	public String getFormat() {
		return format;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}

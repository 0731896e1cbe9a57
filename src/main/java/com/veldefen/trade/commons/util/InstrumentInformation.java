/*
 * Holds the trading properties of one instrument: its symbol, display name, currency pair,
 * precision, order size limits, interest, margin and swap settings, multipliers and tradability.
 * Two instruments are equal when both symbol and name match, and they sort by name. When the
 * constructors are given no currencies, the setters derive them from the symbol. Tradability
 * combines per-side flags with an optional status, and volume and profit conversions use the
 * contract and profit multipliers.
 */
package com.veldefen.trade.commons.util;

import unnamed.ListPair;

/**
 * trading properties of an instrument
 */

public class InstrumentInformation implements Comparable<InstrumentInformation> {

	private int id;
	private String symbol;
	private String name;
	private String baseCurrency;
	private String fromCurrency;
	private int allDecimals;
	private int pipDecimals;
	private double amountStep;
	private int fromCurrencyDecimals;
	private double interestBuy;
	private double interestSell;
	private double minOrderSize;
	/**
	 * Double.MAX_VALUE here means no upper limit unless a constructor or setter supplies one.
	 */
	private double maxOrderSize = Double.MAX_VALUE;
	private SwapType swapType;
	private long stopsLevel;
	private Swap3days swap3Days;
	private double contractMultiplier = 1.0;

	private MarginCalculationMode marginCalculationMode;
	private String marginCurrency;
	private Double profitMultiplier = null;//if not defined, contractMultiplier is used
	private boolean visible = true;
	private String currencyEnding = "";
	private ListPair sessions;
	private InstrumentType instrumentType;
	private boolean isAskTradable = true;
	private boolean isBidTradable = true;
	private boolean isFullyLoaded = true;
	private String groupName = null;
	private Double delay = null;
	/**
	 * A null status means no restriction: the tradability checks below pass unless a status code
	 * blocks them.
	 */
	private InstrumentInformationStatus status = null;

	private String micDescription = null;


	/**
	 * Gets both currencies from the symbol and falls back to the symbol when name is blank. It is
	 * the only constructor that marks the instrument as not fully loaded; the others keep the
	 * default true.
	 */
	public InstrumentInformation(int id, String symbol, String name) {
		super();
		this.id = id;
		this.symbol = symbol;
		// symbol has to be assigned first, because both setters read it when passed null.
		setFromCurrency(null);
		setBaseCurrency(null);
		if (name == null || name.trim().length() == 0) {
			this.name = symbol;
		} else {
			this.name = name;
		}
		this.isFullyLoaded = false;
	}

	@Override
	public int compareTo(InstrumentInformation other) {
		// Ordering uses only the name, compared case-sensitively with String.compareTo.
		return this.name.compareTo(other.name);
	}

	public InstrumentInformation(int id, String symbol, String name, int allDecimals, int pipDecimals, double minOrderSize) {
		// The name argument moves to fifth position; the currencies passed as null are derived
		// from the symbol.
		this(id, symbol, null, null, name, allDecimals, pipDecimals, minOrderSize);
	}

	public InstrumentInformation(int id, String symbol, String fromCurrency, String baseCurrency, String name, int allDecimals,
			int pipDecimals, double minOrderSize) {
		this(id, symbol, fromCurrency, baseCurrency, name, allDecimals, pipDecimals, minOrderSize, Double.MAX_VALUE);
	}
	public InstrumentInformation(int id, String symbol, String fromCurrency, String baseCurrency, String name, int allDecimals,
			int pipDecimals, double minOrderSize, double maxOrderSize) {
		super();
		this.id = id;
		this.symbol = symbol;
		setFromCurrency(fromCurrency);
		setBaseCurrency(baseCurrency);
		if (name == null || name.trim().length() == 0) {
			this.name = symbol;
		} else {
			this.name = name;
		}
		this.allDecimals = allDecimals;
		this.pipDecimals = pipDecimals;
		this.minOrderSize = minOrderSize;
		this.maxOrderSize = maxOrderSize;
	}

	/**
	 * Only NotAllowed and ClosedMarket block trading; any other code, or no status at all, allows
	 * it.
	 */
	private boolean isStatusTradable() {
		return status == null
				|| !(status.getStatusCode() == InstrumentInformationStatus.StatusCode.NotAllowed || status.getStatusCode() == InstrumentInformationStatus.StatusCode.ClosedMarket);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if (other instanceof InstrumentInformation) {
			InstrumentInformation ii = (InstrumentInformation)other;
			return this.symbol.equals(ii.getSymbol()) && this.name.equals(ii.getName());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Combines the same two fields that equals compares, so equal instruments get equal
		// hashes.
		return 31 * (symbol == null ? 0 : symbol.hashCode()) + (name == null ? 0 : name.hashCode());
	}

	public int getAllDecimals() {
		return allDecimals;
	}

	public double getAmountStep() {
		return amountStep;
	}

	public String getBaseCurrency() {
		return baseCurrency;
	}

	public double getContractMultiplier() {
		return contractMultiplier;
	}

	public String getCurrencyEnding() {
		return currencyEnding;
	}

	public Double getDelay() {
		return delay;
	}
	
	public String getFromCurrency() {
		return fromCurrency;
	}

	public int getFromCurrencyDecimals() {
		return fromCurrencyDecimals;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getId() {
		return id;
	}

	public InstrumentInformationStatus getInstrumentInformationStatus() {
		return status;
	}

	public InstrumentType getInstrumentType() {
		return instrumentType;
	}

	public double getInterestBuy() {
		return interestBuy;
	}

	public double getInterestSell() {
		return interestSell;
	}

	public MarginCalculationMode getMarginCalculationMode() {
		return marginCalculationMode;
	}

	public String getMarginCurrency() {
		return marginCurrency;
	}

	/**
	 * @return maximum order size
	 */
	public double getMaxOrderSize() {
		return maxOrderSize;
	}


	public String getMicDescription() {
		return micDescription;
	}


	public double getMinOrderSize() {
		return minOrderSize;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Returns volume converted to nominal volume
	 * @param volume
	 */
	public double getNominalVolume(double volume) {
		// For example, a volume of 2 with a contract multiplier of 100000 gives 200000; with the
		// default of 1.0 the volume comes back unchanged.
		return volume * contractMultiplier;
	}

	public String getNominalVolumeUnit() {
		// FOREX and FOREX_NO_LEVERAGE measure volume in the first currency; every other type, and
		// a missing type, uses the symbol.
		if (instrumentType != null) {
			switch (instrumentType) {
				case FOREX: case FOREX_NO_LEVERAGE:
					return this.fromCurrency;
				default:
					return this.symbol;
			}
		}
		return symbol;
	}

	public int getPipDecimals() {
		return this.pipDecimals;
	}
	
	public double getProfitMultiplier() {
		// Falls back to the contract multiplier while no profit multiplier has been set.
		if (profitMultiplier == null) {
			return getContractMultiplier();
		}
		return profitMultiplier;
	}
	
	public ListPair getSessions() {
		return sessions;
	}

	public InstrumentInformationStatus.StatusCode getStatusCode() {
		// Returns null when there is no status, rather than throwing.
		return status == null ? null : status.getStatusCode();
	}

	public long getStopsLevel() {
		return this.stopsLevel;
	}

	public Swap3days getSwap3Days() {
		return swap3Days;
	}
	
	public SwapType getSwapType() {
		return swapType;
	}
	
	public String getSymbol() {
		return symbol;
	}


	public double getTenPowerOfPipDecimals() {
		// Chooses between two TradingUtilities tables by the sign of pipDecimals, so the absolute
		// value must be a valid index into the table chosen.
		if(this.pipDecimals >= 0)
			return TradingUtilities.TEN_POWERS[this.pipDecimals];
		else
			return TradingUtilities.NEGATIVE_TEN_POWERS[-this.pipDecimals];
	}

	/**
	 * @return the baseCurrency
	 */
	public String getToCurrency() {
		// Returns the same field as getBaseCurrency.
		return baseCurrency;

	}

	public boolean isAskTradable() {
		// Both the ask flag and the status must allow trading; isBidTradable applies the same rule
		// to the bid side.
		return isAskTradable && isStatusTradable();
	}

	public boolean isBidTradable() {
		return isBidTradable && isStatusTradable();
	}

	@Deprecated
	public boolean isEntitled() {
		// Unlike isStatusTradable, only NotAllowed blocks this; ClosedMarket still counts as
		// entitled.
		return status == null || status.getStatusCode() != InstrumentInformationStatus.StatusCode.NotAllowed;
	}

	public boolean isFullyLoaded() {
		return isFullyLoaded;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void setAllDecimals(int allDecimals) {
		this.allDecimals = allDecimals;
	}

	public void setAmountStep(double amountStep) {
		this.amountStep = amountStep;
	}

	public void setAskTradable(boolean isAskTradable) {
		this.isAskTradable = isAskTradable;
	}

	/**
	 * If null, derived from the symbol after the first currency (and an optional '/')
	 * @param toCurrency
	 */
	public void setBaseCurrency(String toCurrency) {
		if (toCurrency != null) {
			this.baseCurrency = toCurrency;
		} else {
			// For "EUR/USD" the slash makes the cut 4, which gives "USD"; for "EURUSD" the cut is
			// 3, which also gives "USD". Math.min keeps the cut within the symbol's length.
			int len = Math.min(symbol.length(), symbol.indexOf('/') == -1 ? 3 : 4);
			this.baseCurrency = symbol.substring(len);
		}
	}


	public void setBidTradable(boolean isBidTradable) {
		this.isBidTradable = isBidTradable;
	}

	public void setContractMultiplier(double contractMultiplier) {
		this.contractMultiplier = contractMultiplier;
	}
	
	public void setCurrencyEnding(String currencyEnding) {
		// Null is stored as the empty string, so callers never get null back.
		this.currencyEnding = currencyEnding == null ? "" : currencyEnding;
	}

	public void setDelay(Double delay) {
		this.delay = delay;
	}

	@Deprecated
	public void setEntitled(boolean isEntitled) {
		// Passing true clears the whole status, including any code other than NotAllowed; passing
		// false replaces it with NotAllowed.
		this.status = isEntitled ? null : new InstrumentInformationStatus(InstrumentInformationStatus.StatusCode.NotAllowed, null);
	}
		
	/**
	 * If null, derived from the first three characters of the symbol
	 * @param fromCurrency
	 */
	public void setFromCurrency(String fromCurrency) {
		if (fromCurrency != null) {
			this.fromCurrency = fromCurrency;
		} else {
			// Takes at most the first three characters, so "EUR/USD" gives "EUR".
			this.fromCurrency = symbol.substring(0, Math.min(symbol.length(),3));
		}
	}

	public void setFromCurrencyDecimals(int fromCurrencyDecimals) {
		this.fromCurrencyDecimals = fromCurrencyDecimals;
	}

	public void setFullyLoaded(boolean isFullyLoaded) {
		this.isFullyLoaded = isFullyLoaded;
	}

	public void setGroupName(String groupId) {
		this.groupName = groupId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInstrumentInformationStatus(InstrumentInformationStatus status) {
		this.status = status;
	}

	public void setInstrumentType(InstrumentType instrumentType) {
		this.instrumentType = instrumentType;
	}

	public void setInterestBuy(double interestBuy) {
		this.interestBuy = interestBuy;
	}

	public void setInterestSell(double interestSell) {
		this.interestSell = interestSell;
	}

	public void setMarginCalculationMode(MarginCalculationMode marginCalculationMode) {
		this.marginCalculationMode = marginCalculationMode;
	}

	public void setMarginCurrency(String marginCurrency) {
		this.marginCurrency = marginCurrency;
	}

	public void setMaxOrderSize(double maxOrderSize) {
		this.maxOrderSize = maxOrderSize;
	}

	public void setMicDescription(String micDescription) {
		this.micDescription = micDescription;
	}

	public void setMinOrderSize(double minOrderSize) {
		this.minOrderSize = minOrderSize;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPipDecimals(int pipDecimals) {
		this.pipDecimals = pipDecimals;
	}
	

	public void setProfitMultiplier(Double profitMultiplier) {
		this.profitMultiplier = profitMultiplier;
	}

	public void setSessions(ListPair sessions) {
		this.sessions = sessions;
	}

	public void setStopsLevel(long stopsLevel) {
		this.stopsLevel = stopsLevel;
	}

	public void setSwap3Days(Swap3days swap3Days) {
		this.swap3Days = swap3Days;
	}
	
	public void setSwapType(SwapType swapType) {
		this.swapType = swapType;
	}
	
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String toFullString() {
		StringBuilder builder = new StringBuilder();
		builder.append("InstrumentInformation [symbol=").append(symbol)
			.append(", name=").append(name)
			.append(baseCurrency != null ? ", baseCurrency=" + baseCurrency : "")
			.append(", allDecimals=").append(allDecimals)
			.append(", pipDecimals=").append(pipDecimals)
			.append(", minOrderSize=").append(minOrderSize)
			.append(", interestBuy=").append(interestBuy)
			.append(", interestSell=").append(interestSell)
			.append(", groupName=").append(groupName)
			.append("]");
		return builder.toString();
	}

	@Override
	public String toString() {
		// Returns only the name, so list displays and logs show just that.
		return name;
	}
	
}

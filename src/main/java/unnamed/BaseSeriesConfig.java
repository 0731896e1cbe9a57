/*
 * Holds one chart series' instrument identifiers (symbol, MIC, ISIN, RIC, ticker), a visibility
 * flag, an ItemHolder and a MarketEventListener, for subclasses to extend. Getters read the fields
 * directly, and each setter writes one field. Only setSymbol rejects null.
 */
package unnamed;

public abstract class BaseSeriesConfig implements Cloneable {

	public String symbolKey;
	
	public String mic;
	
	public String isin;
	
	public String ric;
	
	public String ticker;
	
	public boolean visible = true;
	
	public ItemHolder config;
	
	public MarketEventListener listener;

	/**
	 * When the own config starts nothing, the RequestManager tries its other configs.
	 */
	public boolean useOtherSources;

	public BaseSeriesConfig(final ItemHolder chart, final MarketEventListener style) {
		super();
		this.listener = style;
		config = chart;
	}

	@Override
	public BaseSeriesConfig clone() throws CloneNotSupportedException {
		return (BaseSeriesConfig) super.clone();
	}

	public String getSymbol() {
		return symbolKey;
	}

	public String getIsin() {
		return isin;
	}

	public String getMic() {
		return mic;
	}

	public String getRic() {
		return ric;
	}

	public String getTicker() {
		return ticker;
	}

	public void setSymbol(final String symbol) {
		if(symbol == null) {
			throw new NullPointerException("symbolProvider parameter cannot be null");
		}
		this.symbolKey = symbol;
	}

	/**
	 * Writes isin, which getIsin returns; setName, setUnit and setFormat likewise write mic, ric
	 * and ticker.
	 */
	public void setLabel(final String label) {
		this.isin = label;
	}

	public void setName(final String name) {
		this.mic = name;
	}

	public void setUnit(final String unit) {
		this.ric = unit;
	}

	public void setFormat(final String format) {
		this.ticker = format;
	}
}

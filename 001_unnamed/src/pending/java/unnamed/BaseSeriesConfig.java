package unnamed;

/**
 * clone is shallow, so a copy shares owner and style with the original.
 */
public abstract class BaseSeriesConfig implements Cloneable {

	public String symbol;
	
	public String name;
	
	public String label;
	
	public String unit;
	
	public String format;
	
	/**
	 * New series start out visible.
	 */
	public boolean visible = true;
	
	public ItemHolder owner;
	
	public MarketEventListener style;

	public BaseSeriesConfig(final ItemHolder chart, final MarketEventListener style) {
		super();
		this.style = style;
		owner = chart;
	}

	@Override
	public BaseSeriesConfig clone() throws CloneNotSupportedException {
		return (BaseSeriesConfig) super.clone();
	}

	public String getSymbol() {
		return symbol;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * Only symbol rejects null; the other setters accept it.
	 */
	public void setSymbol(final String symbol) {
		if(symbol == null) {
			throw new NullPointerException("symbolProvider parameter cannot be null");
		}
		this.symbol = symbol;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setUnit(final String unit) {
		this.unit = unit;
	}

	public void setFormat(final String format) {
		this.format = format;
	}
}

/*
 * Describes one charted instrument. Name, symbol, provider, chart field and source type are fixed
 * at construction, while decimals, precision, time zone, enabled flag and the three indexes can
 * change. Equality and hash use only provider and symbol, both null-safe, so instances with
 * different names or decimals still match as map keys.
 */
package unnamed;

import com.veldefen.core.chart.NDChartField;

public class ChartSeriesInstrument {

	public final int sourceType;
	public final String name;
	public final NDChartField chartField;
	public final String symbol;
	public final String provider;
	public int decimals;
	/** Digits prices are shown with; -1 until set, and the decimals apply then. */
	public int precision = -1;
	public String timeZone;
	/**
	 * Starts false in the constructor.
	 */
	public boolean enabled;


	/**
	 * All three indexes start at -1, and no setters are declared, so they change only through
	 * direct field writes.
	 */
	public int primaryIndex;
	public int secondaryIndex;
	public int tertiaryIndex;


	/**
	 * Argument order differs from field order: symbol comes before provider, and source type comes
	 * last.
	 */
	public ChartSeriesInstrument(String pName, String pSymbol, String pProvider, NDChartField pChartField, int pDecimals,
			int pSourceType) {
		super();
		this.name = pName;
		this.chartField = pChartField;
		this.symbol = pSymbol;
		this.provider = pProvider;
		this.decimals = pDecimals;
		this.sourceType = pSourceType;

		// defaults
		this.timeZone = "GMT";
		this.enabled = false;
		this.primaryIndex = -1;
		this.secondaryIndex = -1;
		this.tertiaryIndex = -1;
	}




	public int getTertiaryIndex() {
		return tertiaryIndex;
	}




	public int getSecondaryIndex() {
		return secondaryIndex;
	}




	public String getTimeZone() {
		return timeZone;
	}




	public int getPrimaryIndex() {
		return primaryIndex;
	}




	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getDecimals() {
		return decimals;
	}




	public NDChartField getChartField() {
		return chartField;
	}




	public String getName() {
		return name;
	}




	public int getSourceType() {
		return sourceType;
	}




	public String getProvider() {
		return provider;
	}




	public String getSymbol() {
		return symbol;
	}




	public boolean isEnabled() {
		return enabled;
	}


	public void setDecimals( int d ){
		this.decimals = d;
	}


	@Override
	public boolean equals( Object obj ) {
		if ( this == obj ) {
			return true;
		}
		if ( obj == null ) {
			return false;
		}
		if ( !( obj instanceof ChartSeriesInstrument ) ) {
			return false;
		}
		ChartSeriesInstrument other = (ChartSeriesInstrument)obj;
		if (  this.provider == null ) {
			if ( other.provider != null ) {
				return false;
			}
		} else if ( !this.provider.equals( other.provider ) ) {
			return false;
		}
		if (  this.symbol == null ) {
			if ( other.symbol != null ) {
				return false;
			}
		} else if ( !this.symbol.equals( other.symbol ) ) {
			return false;
		}
		return true;
	}


	/**
	 * Combines provider and then symbol with multiplier 31, counting null as 0; with both null the
	 * result is 31 * (31 * 1 + 0) + 0 = 961.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( this.provider == null) ? 0 : this.provider.hashCode() );
		result = prime * result + ( ( this.symbol == null) ? 0 : this.symbol.hashCode() );
		return result;
	}


	/**
	 * Chart field, source type, precision, time zone and the indexes are left out.
	 */
	@Override
	public String toString() {
		return "Instrument ["
				+ "name=" + name
				+ ", symbol=" + symbol
				+ ", provider=" + provider
				+ ", decimals=" + decimals
				+ "]";
	}



}

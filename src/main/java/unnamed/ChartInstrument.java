/*
 * Describes one chartable instrument: its display name, symbol, provider, type, field and decimal
 * precision, plus optional trading multipliers and mutable time zone, activity, sort and rank
 * state. Identity rests only on provider and symbol. Two instances that differ in name, decimals
 * or multipliers still compare equal and hash alike, so either can stand for the other as a map or
 * set key.
 */
package unnamed;

import com.veldefen.common.trading.NDChartField;
import com.veldefen.common.trading.NDChartInstrumentType;

public class ChartInstrument
{
    public final String name;
    public final NDChartField field;
    public final NDChartInstrumentType type;
    public final String symbol;
    public final String provider;
    public final int allDecimals;
    public final int pipDecimals;
    public String timeZone;
    public boolean active;
    public int sortKey;
    public int sortOrder;
    public int rank;
    /**
     * Left at 0 by the seven-argument constructor; only the ten-argument constructor sets the
     * three multipliers.
     */
    public double minOrderSize;
    public double contractMultiplier;
    public double profitMultiplier;

    public ChartInstrument(final String name, final String symbol, final String provider, final NDChartInstrumentType type, final NDChartField field, final int decimals, final int pips)
    {
        this.name = name;
        this.field = field;
        this.type = type;
        this.symbol = symbol;
        this.provider = provider;
        this.allDecimals = decimals;
        this.pipDecimals = pips;
        // Every instance starts with a GMT time zone, inactive, and -1 for sort key, sort order
        // and rank rather than Java's default 0. Callers change these through the public fields.
        this.timeZone = "GMT";
        this.active = false;
        this.sortKey = -1;
        this.sortOrder = -1;
        this.rank = -1;
    }

    /**
     * Trading instrument: also carries the minimum order size and the contract and profit
     * multipliers of the broker's instrument.
     */
    public ChartInstrument(final String name, final String symbol, final String provider, final NDChartInstrumentType type, final NDChartField field, final int decimals, final int pips, final double minOrderSize, final double contractMultiplier, final double profitMultiplier)
    {
        // Runs the basic constructor first, so the defaults above are in place before the
        // multipliers are set.
        this(name, symbol, provider, type, field, decimals, pips);
        this.minOrderSize = minOrderSize;
        this.contractMultiplier = contractMultiplier;
        this.profitMultiplier = profitMultiplier;
    }

    public int getDecimals()
    {
        return this.allDecimals;
    }

    /**
     * Money value of one price unit: the profit multiplier, or the contract multiplier while none
     * is set (as InstrumentInformation.getProfitMultiplier).
     */
    public double getPointValue()
    {
        // Zero counts as unset. With profitMultiplier 0 and contractMultiplier 100000 the result
        // is 100000; with profitMultiplier 10 it is 10. If both are 0 the result is 0.
        return this.profitMultiplier != 0 ? this.profitMultiplier : this.contractMultiplier;
    }

    public int getPipDecimals()
    {
        return this.pipDecimals;
    }

    public String getSymbol()
    {
        return this.symbol;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Only provider and symbol decide equality; name, type, decimals, multipliers and sort
        // state are ignored.
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof ChartInstrument))
        {
            return false;
        }
        final ChartInstrument other = (ChartInstrument)obj;
        // A null provider matches only another null provider; symbol is compared the same way
        // below.
        if (this.provider == null)
        {
            if (other.provider != null)
            {
                return false;
            }
        }
        else if (!this.provider.equals(other.provider))
        {
            return false;
        }
        if (this.symbol == null)
        {
            if (other.symbol != null)
            {
                return false;
            }
        }
        else if (!this.symbol.equals(other.symbol))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the fields equals compares, so equal instances share a hash. A null field
        // adds 0: a null provider gives 31, then the symbol is mixed in as 31 * 31 +
        // symbol.hashCode().
        int result = 1;
        result = 31 * result + ((this.provider == null) ? 0 : this.provider.hashCode());
        result = 31 * result + ((this.symbol == null) ? 0 : this.symbol.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        // Leaves out the pip decimals, multipliers and sort state.
        return "Instrument [name=" + this.name + ", symbol=" + this.symbol + ", provider=" + this.provider + ", decimals=" + this.allDecimals + ", type=" + this.type + "]";
    }
}

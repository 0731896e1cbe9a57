/*
 * Holds one chart position: its instrument, id, side, open price, amount and a settable margin
 * value, plus a set of ChartOrder listeners. Adding or removing a listener also sets or clears
 * that order's parent position, under the set's own monitor. Equality and hashing use only
 * instrument and position id, so two positions with different prices or amounts but the same id
 * are equal.
 */
package unnamed;

import com.veldefen.common.trading.NDChartOrderSide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Holds chart position data.
 */
public abstract class ChartPosition
{
	public ChartInstrument instrument;
	/**
	 * Raw set guarded by synchronizing on itself in the add, remove and iterate methods.
	 */
	public Set listeners = new HashSet();
	public String positionId;
	public NDChartOrderSide side_;
	public double openPrice_;
	public double marginValue;
	public double amount;

	public ChartPosition(ChartInstrument instrument, String positionId, NDChartOrderSide side, double openPrice, double amount)
	{
		this.instrument = instrument;
		this.positionId = positionId;
		this.side_ = side;
		this.openPrice_ = openPrice;
		this.amount = amount;
	}

	public boolean addListener(ChartOrder listener)
	{
		synchronized (listeners) {
			// The parent is set even when the order is already present, in which case add returns
			// false.
			listener.setParentPosition(this);
			return listeners.add(listener);
		}
	}

	public double getOpenPrice()
	{
		return openPrice_;
	}

	public NDChartOrderSide getSide()
	{
		return side_;
	}

	public ChartInstrument getInstrument()
	{
		return instrument;
	}

	public double getAmount()
	{
		return amount;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ChartPosition that = (ChartPosition)o;

		if (instrument != null ? !instrument.equals(that.instrument) : that.instrument != null)
			return false;
		return positionId != null ? positionId.equals(that.positionId) : that.positionId == null;

	}

	public double getMarginValue()
	{
		return marginValue;
	}

	public String getPositionId()
	{
		return positionId;
	}

	public Iterator iterateListeners()
	{
		synchronized (listeners) {
			// Iterates over a copy, so listeners can be added or removed while a caller walks the
			// result.
			return new ArrayList(listeners).iterator();
		}
	}

	@Override
	public int hashCode()
	{
		int result = instrument != null ? instrument.hashCode() : 0;
		// Uses the same two fields as equals, keeping equal positions in the same hash bucket.
		result = 31 * result + (positionId != null ? positionId.hashCode() : 0);
		return result;
	}

	public void removeListener(ChartOrder listener)
	{
		synchronized (listeners) {
			listener.setParentPosition(null);
			listeners.remove(listener);
		}
	}

	public void setMarginValue(double value)
	{
		this.marginValue = value;
	}

	@Override
	public String toString()
	{
		return "NDChartPosition{" + "positionId='" + positionId + '\'' + '}';
	}
}

/*
 * Describes a chart window of bars between two dates, each end flagged inclusive or exclusive,
 * with a cap on the bar count. Instances are immutable value objects: every field is final and set
 * once in the constructor. equals and hashCode compare all five fields, so two windows with the
 * same dates, flags and cap are interchangeable as map keys.
 */
package unnamed;

import com.veldefen.atas.framework.markets.chartwindow.ChartWindowType;

import java.util.Date;

public class DateRangeChartWindow implements ChartWindow {
	public final Date	fromDate;
	public final Date	toDate;
	public final short	bars;

	public final boolean	fromDateInclusive;
	public final boolean	toDateInclusive;

	public DateRangeChartWindow(Date fromDate, boolean fromDateInclusive, Date toDate, boolean toDateInclusive, short bars) {
		super();
		this.fromDate = fromDate;
		this.fromDateInclusive = fromDateInclusive;
		this.toDate = toDate;
		this.toDateInclusive = toDateInclusive;
		this.bars = bars;
	}

	public DateRangeChartWindow(Date fromDate, boolean fromDateInclusive, Date toDate, boolean toDateInclusive) {
		// Without an explicit cap the bar count defaults to Short.MAX_VALUE, 32767, the largest
		// value a short can hold.
		this(fromDate, fromDateInclusive, toDate, toDateInclusive, Short.MAX_VALUE);
	}

	@Override
    public ChartWindowType getType() {
    	return ChartWindowType.BARS_FROM_DATE_TO_DATE;
    }
	
	@Override
	public short getBars() {
		return bars;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public boolean isFromDateInclusive() {
		return fromDateInclusive;
	}

	public boolean isToDateInclusive() {
		return toDateInclusive;
	}

	@Override
	public String toString() {
		return "ChartWindowBarsFromDateToDate [fromDate=" + fromDate + ", toDate=" + toDate + ", fromDateInclusiv=" + fromDateInclusive + ", toDateInclusiv=" + toDateInclusive + ", bars=" + bars + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fromDate == null) ? 0 : fromDate.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + ((fromDateInclusive) ? 1231 : 1237);
		result = prime * result + bars;
		result = prime * result + ((toDate == null) ? 0 : toDate.hashCode());
		result = prime * result + ((toDateInclusive) ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Comparing exact classes means an instance never equals a subclass instance, even when
		// all fields match.
		if (getClass() != obj.getClass()) return false;
		DateRangeChartWindow other = (DateRangeChartWindow) obj;
		// Null dates are allowed: two null dates count as equal, and a null date never equals a
		// set one.
		if (fromDate == null) {
			if (other.fromDate != null) return false;
		} else if (!fromDate.equals(other.fromDate)) return false;
		if (fromDateInclusive != other.fromDateInclusive) return false;
		if (bars != other.bars) return false;
		if (toDate == null) {
			if (other.toDate != null) return false;
		} else if (!toDate.equals(other.toDate)) return false;
		if (toDateInclusive != other.toDateInclusive) return false;
		return true;
	}
}

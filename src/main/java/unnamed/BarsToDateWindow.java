/*
 * A chart window that asks for a number of bars ending at a date, with a flag that says whether
 * the end date itself is included; getType always reports BARS_TO_DATE. Two windows are equal when
 * their bar count, end date and flag all match, and hashCode combines the same three values.
 */
package unnamed;

import com.veldefen.atas.framework.markets.chartwindow.ChartWindowType;

import java.util.Date;

public class BarsToDateWindow implements ChartWindow {

	public final Date toDate;
	public final boolean toDateInclusive;

	public final short bars;

	public BarsToDateWindow(short bars, Date toDate, boolean toDateInclusive) {
		this.toDate = toDate;
		this.bars = bars;
		this.toDateInclusive = toDateInclusive;
	}

	@Override
	public short getBars() {
		return bars;
	}

	public Date getToDate() {
		return toDate;
	}

	public boolean isToDateInclusive() {
		return toDateInclusive;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass is never equal to a
		// BarsToDateWindow.
		if (getClass() != obj.getClass())
			return false;
		BarsToDateWindow other = (BarsToDateWindow) obj;
		if (bars != other.bars)
			return false;
		// Two windows with null end dates count as equal; a null date never equals a set one.
		if (toDate == null) {
			if (other.toDate != null)
				return false;
		} else if (!toDate.equals(other.toDate))
			return false;
		if (toDateInclusive != other.toDateInclusive)
			return false;
		return true;
	}

	@Override
	public ChartWindowType getType() {
		return ChartWindowType.BARS_TO_DATE;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + bars;
		result = prime * result + ((toDate == null) ? 0 : toDate.hashCode());
		// Worked example: bars 5, toDate null, inclusive true gives 31*1+5=36, then 31*36+0=1116,
		// then 31*1116+1231=35827.
		result = prime * result + (toDateInclusive ? 1231 : 1237);
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("ChartWindowBarsToDate [bars=").append(bars)
				.append(", toDate=").append(toDate).append(", toDateIncluziv=")
				.append(toDateInclusive).append("]").toString();
	}

}

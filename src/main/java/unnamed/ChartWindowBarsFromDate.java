/*
 * Describes a chart window as a bar count anchored at a start date, with a flag saying whether the
 * date itself is included. All three values are final fields set once in the constructor. equals
 * and hashCode use exactly these three, so windows with an equal date, flag and count compare
 * equal and hash alike. getType always reports BARS_FROM_DATE.
 */
package unnamed;

import com.veldefen.atas.framework.markets.chartwindow.ChartWindowType;

import java.util.Date;

public class ChartWindowBarsFromDate implements ChartWindow {

    public final Date fromDate;
    public final boolean fromDateInclusive;
    public final short bars;

    public ChartWindowBarsFromDate(Date fromDate,boolean fromDateInclusive,short bars) {
        super();
        this.fromDate = fromDate;
        this.fromDateInclusive = fromDateInclusive;
        this.bars = bars;
    }

    @Override
    public short getBars() {
        return bars;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public boolean isFromDateInclusive() {
        return fromDateInclusive;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ChartWindowBarsFromDate other = (ChartWindowBarsFromDate)obj;
        if (this.bars != other.bars)
            return false;
        // Null-safe date comparison: two windows with null dates count as equal, while null
        // against a non-null date does not.
        if (fromDate == null) {
            if (other.fromDate != null)
                return false;
        } else if (!fromDate.equals(other.fromDate))
            return false;
        if (this.fromDateInclusive != other.fromDateInclusive)
            return false;
        return true;
    }

    @Override
    public ChartWindowType getType() {
        return ChartWindowType.BARS_FROM_DATE;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // bars is a short and widens to int here, so a count of 10 adds 10 to 31 * 1, giving 41
        // before the date term.
        result = prime * result + this.bars;
        result = prime * result + ((fromDate == null) ? 0 : fromDate.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the flag
        // hashes the same way a Boolean would.
        result = prime * result + (this.fromDateInclusive ? 1231 : 1237);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ChartWindowBarsFromDate [fromDate=").append(this.fromDate)
                .append(", bars=").append(this.bars)
                .append(", fromDateInclusiv=").append(this.fromDateInclusive).append("]");
        return builder.toString();
    }
}

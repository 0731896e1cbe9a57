/*
 * Daily max loss risk record that adds an optional end-of-day equity to the base value record.
 * Equality, hashing and the text form each include it.
 */
package unnamed;

import cfh.trading.commons.model.risk.RiskControlTypes;

public class DailyMaxLossControl extends BaseValueRecord {
    public Double eodEquity;

    public DailyMaxLossControl() {
        super(RiskControlTypes.DAILY_MAX_LOSS.getId());
    }

    public Double getEodEquity() {
        return eodEquity;
    }

    public void setEodEquity(Double eodEquity) {
        this.eodEquity = eodEquity;
    }

    @Override
    public boolean equals(Object other) {
        if (!super.equals(other)) {
            return false;
        }
        // This cast is reached only after super.equals returned true, so that check must reject
        // objects of other classes.
        DailyMaxLossControl dailyMaxLossControl = (DailyMaxLossControl) other;
        return equalsSafe(eodEquity, dailyMaxLossControl.getEodEquity());
    }

    @Override
    public int hashCode() {
        // The base hash is multiplied by 37, then the equity hash is added. A null equity adds 0.
        int value = super.hashCode() * 37;
        Double d = eodEquity;
        return value + (d != null ? NumberUtils.hash(d.doubleValue()) : 0);
    }

    @Override
    public void appendExtra(StringBuilder builder) {
        super.appendExtra(builder);
        // The field is left out of the text when it is null.
        if (eodEquity != null) {
            builder.append(", eodEquity=");
            builder.append(eodEquity);
        }
    }
}

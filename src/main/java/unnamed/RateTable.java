package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The exchange rates of the currency converter: for each currency code, how many units of it one
 * US dollar buys (USD itself is 1), with the version of the rates and the versions of their time
 * periods as the rate feed reports them.
 */
public class RateTable {
    public final Map rates = new HashMap();
    public long version;
    public Map timePeriodVersions;

    /**
     * Takes the given rates over the ones held, currency by currency.
     */
    public synchronized void putRates(Map newRates) {
        rates.putAll(newRates);
    }

    public synchronized long getVersion() {
        return version;
    }

    public synchronized void setVersion(long version) {
        this.version = version;
    }

    public synchronized void setTimePeriodVersions(Map timePeriodVersions) {
        this.timePeriodVersions = timePeriodVersions;
    }

    /**
     * The value in the target currency of the given amount of the source currency, through the US
     * dollar. Example: with EUR at 0.9 and JPY at 150 per USD, 9 EUR are 1500 JPY. A currency without
     * a rate gives NaN.
     */
    public synchronized double convert(String from, String to, double value) {
        double fromRate = rateOf(from);
        double toRate = rateOf(to);
        return value / fromRate * toRate;
    }

    private double rateOf(String currency) {
        if ("USD".equals(currency)) {
            return 1;
        }
        Object rate = rates.get(currency);
        return rate == null ? Double.NaN : ((Number) rate).doubleValue();
    }
}

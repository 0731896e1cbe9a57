/*
 * Describes a chart data request by symbol, period and criteria type, with setters for symbol and
 * period and a clone that may throw CloneNotSupportedException.
 */
package unnamed;

import com.veldefen.swsapi.requests.chart.historical.ChartRequestCriteriaType;

public interface ChartRequest {
    ChartRequest clone() throws CloneNotSupportedException;

    short getPeriod();

    String getSymbol();

    ChartRequestCriteriaType getType();

    void setPeriod(short s);

    void setSymbol(String str);
}

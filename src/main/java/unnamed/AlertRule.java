/*
 * Mutable holder for one alert's bounds, symbol, sign, message, priority, period, repeat count and
 * triggered flag, which starts false.
 */
package unnamed;

import com.veldefen.core.alerts.component.Sign;

public class AlertRule {
    public double upperBound;
    public double lowerBound;
    public String symbol;
    public Sign sign;
    public boolean triggered = false;
    public String message;
    public int priority;
    public int periodSeconds;
    public int repeatCount;
}

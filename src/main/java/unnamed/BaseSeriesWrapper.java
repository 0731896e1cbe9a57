/*
 * A TabManager subclass that adds nothing but a constructor passing its session to TabManager.
 */
package unnamed;

public class BaseSeriesWrapper extends TabManager {
    public BaseSeriesWrapper(BaseTradingSession session) {
        super(session);
    }
}

/*
 * Static factory that returns a new DefaultTradingSession as the TradingSession on each call.
 */
package unnamed;

public abstract class DefaultFactory {
   public static TradingSession create() {
      return new DefaultTradingSession();
   }
}

/*
 * Stores TradeEventHandler2 instances under a name and returns them by that name.
 */
package unnamed;

public interface ObjectStore {
    void store(String name, TradeEventHandler2 station);
    TradeEventHandler2 lookup(String name);
}

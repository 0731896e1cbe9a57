/*
 * Declares no members of its own beyond those of EventCollector.
 */
package unnamed;

public interface TradingEvents extends EventCollector {



}

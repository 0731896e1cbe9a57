package unnamed;

import kotlin.Function;

/**
 * Declares nothing of its own beyond what kotlin.Function provides.
 */
public interface TradeEventHandler extends Function {
}

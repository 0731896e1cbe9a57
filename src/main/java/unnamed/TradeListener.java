package unnamed;

import kotlin.Function;

/**
 * Adds no methods to kotlin.Function; only the type itself sets it apart.
 */
public interface TradeListener extends Function {

}

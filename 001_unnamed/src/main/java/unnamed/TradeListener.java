package unnamed;

/**
 * Adds no methods to BaseFunction; only the type itself sets it apart.
 */
public interface TradeListener extends BaseFunction {

}

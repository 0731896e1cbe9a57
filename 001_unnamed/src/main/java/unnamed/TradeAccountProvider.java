package unnamed;

/**
 * Adds no members of its own to BaseFunction.
 */
public interface TradeAccountProvider extends BaseFunction {}

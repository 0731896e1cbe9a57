package unnamed;

/**
 * Declares nothing of its own beyond what BaseFunction provides.
 */
public interface TradeEventHandler extends BaseFunction {
}

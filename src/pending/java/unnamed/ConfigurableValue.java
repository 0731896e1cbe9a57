package unnamed;

/**
 * Joins three event interfaces with one untyped value getter and setter.
 */
public interface ConfigurableValue extends TradingEvents, FlowCollector, Emitter {

	/**
	 * @return the value
	 */
	Object getValue();

	/**
	 * @param v - configurable value
	 */
	void setValue(final Object v);
}

package unnamed;

/**
 * Domain restriction for integer values.
 */
public class IntegerRange extends DomainRange {
	/**
	 * Initialises a domain.
	 */
	public IntegerRange(Integer min, Integer max, Integer step) {
		super(min, max, step);
	}

	@Override
	public Class getElementType() {
		return Integer.class;
	}

	@Override
	public boolean contains(Object obj) {
		// A non-Integer throws ClassCastException. The bounds are inclusive, and a null min or max
		// throws on unboxing.
		return isInRange((Integer) obj);
	}

	/**
	 * Determines if given value is within valid range.
	 */
	public boolean isInRange(Integer value) {
		// null is never in range
		if (value == null) {
			return false;
		}

		// compare with min/max
		return value >= (Integer) getMin() && value <= (Integer) getMax();
	}
}

/*
 * Double-valued domain range: contains accepts only a Double between min and max, with both bounds
 * included.
 */
package unnamed;

/**
 * Domain restriction for double values (see IntegerRange).
 */
public class DoubleRange extends DomainRange {

	public DoubleRange(Double min, Double max, Double step) {
		super(min, max, step);
	}

	@Override
	public Class getElementType() {
		return Double.class;
	}

	@Override
	public boolean contains(Object obj) {
		// A non-Double argument throws ClassCastException instead of returning false.
		return isInRange((Double) obj);
	}

	public boolean isInRange(Double value) {
		if (value == null) {
			return false;
		}
		return value >= (Double) getMin() && value <= (Double) getMax();
	}
}

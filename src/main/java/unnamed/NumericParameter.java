/*
 * A NamedValue whose value is a Number, with optional min and max bounds that stay null under the
 * two-argument constructor. clone shares the same Number objects, and toString appends the bounds,
 * for example " (0, 10)" or " (null, null)".
 */
package unnamed;

public class NumericParameter extends NamedValue {

    public Number min, max;

    public NumericParameter(String name, Number value) {
        super(name, value);
    }

    public NumericParameter(String name, Number value, Number min, Number max) {
        super(name, value);
        this.min = min;
        this.max = max;
    }

    @Override
    public NamedValue clone() {
        return new NumericParameter(name, (Number) value, min, max);
    }

    public Number getMax() {
        return max;
    }

    public Number getMin() {
        return min;
    }

    @Override
    public String toString() {
        return super.toString() + " (" + min + ", " + max + ")";
    }
}

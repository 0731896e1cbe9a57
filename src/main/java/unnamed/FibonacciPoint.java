/*
 * Holds a double value and a visibility flag; toString prints both fields.
 */
package unnamed;

public class FibonacciPoint {

    public double value;
    public boolean isVisible;

    public FibonacciPoint(double value, boolean isVisible) {
        this.value = value;
        this.isVisible = isVisible;
    }

    public double getValue() {
        return value;
    }

    public boolean isVisible() {
        return isVisible;
    }

    @Override
    public String toString() {
        return "FibonacciPoint [value=" + value + ", isVisible=" + isVisible + "]";
    }
}

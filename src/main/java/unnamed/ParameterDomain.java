/*
 * Describes allowed values: a current value, an element type, a membership test and bounds.
 */
package unnamed;

public interface ParameterDomain {
    Object getValue();

    Class getElementType();

    boolean contains(Object value);

    Object getMax();

    Object getMin();
}

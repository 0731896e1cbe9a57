package unnamed;

import java.util.Arrays;

/**
 * A parameter domain given as a fixed set of allowed values (StringDomain, DomainArrayType,
 * AllowedValues, BooleanDomain). The first value is the range's value; the first and last are its
 * bounds. Subclasses name the type of the values.
 */
public abstract class Domain implements ParameterDomain {

    private final Object[] values;

    public Domain(Object[] values) {
        this.values = values;
    }

    /**
     * The array itself, not a copy.
     */
    public Object[] getValues() {
        return values;
    }

    public abstract Class<?> getElementClass();

    @Override
    public Class getElementType() {
        return getElementClass();
    }

    @Override
    public boolean contains(Object value) {
        return Arrays.asList(values).contains(value);
    }

    @Override
    public Object getValue() {
        return values.length == 0 ? null : values[0];
    }

    @Override
    public Object getMin() {
        return values.length == 0 ? null : values[0];
    }

    @Override
    public Object getMax() {
        return values.length == 0 ? null : values[values.length - 1];
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + Arrays.toString(values);
    }
}

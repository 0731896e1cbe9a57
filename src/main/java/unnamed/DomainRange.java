/*
 * Keeps the minimum, maximum and default of a parameter domain, each fixed at construction, and
 * getValue reports the default.
 */
package unnamed;

/**
 * Range of allowed values with a minimum, a maximum and a default value.
 */
public abstract class DomainRange
    implements
        ParameterDomain
{

    public final Object min;
    public final Object max;
    public final Object defaultValue; 

    /**
     * Any null argument throws IllegalArgumentException. No order between min, default and max is
     * checked, because they are held as plain Objects.
     */
    public DomainRange(
        Object min,
        Object max,
        Object defaultValue
        )
    {
        if ( min == null || max == null || defaultValue == null)
        {
            throw new IllegalArgumentException( "Incorect domain range values" );
        }
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
    }

    @Override
    public Object getValue()
    {
        return defaultValue;
    }

    @Override
    public Object getMax()
    {
        return max;
    }

    @Override
    public Object getMin()
    {
        return min;
    }

}

/*
 * Holds NaN as a boxed Double for places that need the object form.
 */
package unnamed;

public abstract class DoubleConstants {

    public static final Double NAN = Double.NaN;

}

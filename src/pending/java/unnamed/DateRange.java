/*
 * Abstract range exposing a validity check plus start, end and maximum DateValues.
 */
package unnamed;

public abstract class DateRange {

    public abstract boolean isValid();

    public abstract DateValue getMax();

    public abstract DateValue getStart();

    public abstract DateValue getEnd();

}

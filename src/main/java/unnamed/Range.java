/*
 * Closed interval over Comparable bounds. contains checks start <= value <= endInclusive. isEmpty
 * is true only when start is greater than end.
 */
package unnamed;

public interface Range
{
    Comparable getEndInclusive();
    
    Comparable getStart();
    
    public abstract static class RangeUtils
    {
        public static boolean contains(final Range range, final Comparable comparable) {
            // A null value is rejected before any comparison.
            NullChecks.checkParameterNotNull(comparable, "value");
            return comparable.compareTo(range.getStart()) >= 0 && comparable.compareTo(range.getEndInclusive()) <= 0;
        }
        
        public static boolean isEmpty(final Range range) {
            return range.getStart().compareTo(range.getEndInclusive()) > 0;
        }
    }
}

/*
 * Static clamping and range helpers for int and long. maxInt and maxLong raise a value to a floor,
 * minInt and minLong cap it, and coerceIn does both after rejecting a range whose minimum exceeds
 * its maximum.
 */
package unnamed;

public abstract class RangeUtils extends BaseRangeUtils {
   public static int maxInt(int value, int minimum) {
      return value < minimum ? minimum : value;
   }

   public static long maxLong(long value, long minimum) {
      return value < minimum ? minimum : value;
   }

   public static int minInt(int value, int maximum) {
      return value > maximum ? maximum : value;
   }

   public static long minLong(long value, long maximum) {
      return value > maximum ? maximum : value;
   }

   /**
    * For example, coerceInInt(15, 0, 10) returns 10, coerceInInt(-3, 0, 10) returns 0, and
    * coerceInInt(5, 10, 0) throws.
    */
   public static int coerceInInt(int value, int minimum, int maximum) {
      if (minimum > maximum) {
         throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + ".");
      } else {
         if (value < minimum) {
            value = minimum;
         } else if (value > maximum) {
            value = maximum;
         }

         return value;
      }
   }

   public static long coerceInLong(long value, long minimum, long maximum) {
      if (minimum > maximum) {
         throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + ".");
      } else {
         if (value < minimum) {
            value = minimum;
         } else if (value > maximum) {
            value = maximum;
         }

         return value;
      }
   }

   public static SteppedIntRange intDownTo(int start, int end) {
      return SteppedIntRange.Companion.create(start, end, -1);
   }

   public static ClosedIntRange intUntil(int start, int end) {
      // The end is exclusive, so intUntil(0, 3) spans 0 to 2. An end of Integer.MIN_VALUE gives
      // the empty range, because end - 1 would wrap to Integer.MAX_VALUE.
      return end <= Integer.MIN_VALUE ? ClosedIntRange.Companion.empty() : new ClosedIntRange(start, end - 1);
   }
}

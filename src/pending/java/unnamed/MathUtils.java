/*
 * Static int and long wrappers over ProgressionKt's maxOf, minOf, coerceIn, downTo and until; the
 * class also extends ProgressionKt. Each method only forwards its arguments unchanged. Results and
 * any range rules therefore come from ProgressionKt, including what coerceIn does when the minimum
 * exceeds the maximum.
 */
package unnamed;

public abstract class MathUtils extends ProgressionKt {

   public static int maxInt(int a, int b) {
      return ProgressionKt.maxOf(a, b);
   }

   public static long maxLong(long a, long b) {
      return ProgressionKt.maxOf(a, b);
   }

   public static int minInt(int a, int b) {
      return ProgressionKt.minOf(a, b);
   }

   public static long minLong(long a, long b) {
      return ProgressionKt.minOf(a, b);
   }

   public static int coerceInInt(int $this$coerceIn, int minimumValue, int maximumValue) {
      return ProgressionKt.coerceIn($this$coerceIn, minimumValue, maximumValue);
   }

   public static long coerceInLong(long $this$coerceIn, long minimumValue, long maximumValue) {
      return ProgressionKt.coerceIn($this$coerceIn, minimumValue, maximumValue);
   }

   public static IntProgression intDownTo(int $this$downTo, int to) {
      return ProgressionKt.downTo($this$downTo, to);
   }

   public static IntRange intUntil(int a, int b) {
      return ProgressionKt.until(a, b);
   }
}

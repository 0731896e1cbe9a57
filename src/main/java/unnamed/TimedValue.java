/*
 * Immutable pair of a string value and the long time stamp given with it.
 */
package unnamed;

public final class TimedValue {
   public final String value;
   public final long timestamp;

   public TimedValue(String value, long timestamp) {
      this.value = value;
      this.timestamp = timestamp;
   }
}

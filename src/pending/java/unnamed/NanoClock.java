/*
 * Clock singleton whose now() returns System.nanoTime, a monotonic count not tied to wall time.
 */
package unnamed;

public final class NanoClock extends Clock {
   public static final NanoClock INSTANCE = new NanoClock();

   @Override
   public long now() {
      return System.nanoTime();
   }
}

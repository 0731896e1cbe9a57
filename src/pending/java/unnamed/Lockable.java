/*
 * Declares a lock that reports whether it is held and is released for an owner, either directly or
 * with a Context2.
 */
package unnamed;

public interface Lockable {
   boolean isLocked();

   void unlock(Object owner);

   abstract class DefaultImpls {
      /**
       * Bit 1 of mask replaces owner with null, and a non-null superCall is rejected.
       */
      public static void unlock$default(Lockable lockable, Object owner, int mask, Object superCall) {
         if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unlock");
         }

         lockable.unlock((mask & 1) != 0 ? null : owner);
      }
   }

   Object unlockWith(Object owner, Context2 context);
}

/*
 * Static entry points that each pass their arguments unchanged to the same-named method of pt0. a
 * and b return that method's os result, and the other four return nothing.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public abstract class ot0 {
   public static final os a(kt0 parent) {
      return pt0.a(parent);
   }

   public static os b(kt0 parent, int mask, Object marker) {
      return pt0.b(parent, mask, marker);
   }

   public static final void c(CoroutineContext context, CancellationException cause) {
      pt0.c(context, cause);
   }

   public static void d(CoroutineContext context, CancellationException cause, int mask, Object marker) {
      pt0.d(context, cause, mask, marker);
   }

   public static final void e(kt0 job) {
      pt0.e(job);
   }

   public static final void f(CoroutineContext context) {
      pt0.f(context);
   }
}

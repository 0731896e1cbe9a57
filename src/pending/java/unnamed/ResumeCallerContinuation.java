/*
 * Coroutine wrapper that hands its result to a stored continuation. resumeWithValue resumes that
 * continuation directly, and dispatchResult starts it undispatched; both first pass the value
 * through us.a together with the continuation. It reports itself as synchronous and exposes the
 * continuation as its caller frame only when that continuation implements CallerFrame, otherwise
 * null.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public class ResumeCallerContinuation extends CoroutineBase implements CallerFrame {

   public final Context2 continuation;

   public ResumeCallerContinuation(CoroutineContext context, Context2 continuation) {
      super(context, true, true);
      this.continuation = continuation;
   }

   @Override
   public void dispatchResult(Object state) {
      CoroutineLauncher.startCoroutineUndispatched(ts0.b(this.continuation), us.a(state, this.continuation), null, 2, null);
   }

   @Override
   public void resumeWithValue(Object value) {
      this.continuation.resumeWith(us.a(value, this.continuation));
   }

   @Override
   public final CallerFrame getCallerFrame() {
      Context2 continuation = this.continuation;
      return continuation instanceof CallerFrame ? (CallerFrame)continuation : null;
   }

   @Override
   public final boolean isSynchronous() {
      return true;
   }
}

/*
 * Helpers to create, cancel, run and check coroutine scopes built on a CoroutineContext. A scope
 * is only cancellable when its context holds an element under kt0.KEY.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public abstract class CoroutineScopes {
   public static final ContextProvider createScope(CoroutineContext context) {
      CoroutineContext scopeContext = context;
      // A context without an element under kt0.KEY gets a new Job from JobKt added. This lets
      // cancelScope find something to cancel.
      if (context.get(kt0.KEY) == null) {
         scopeContext = context.plus(JobKt.Job$default((kt0)null, 1, (Object)null));
      }

      return new ContextScope(scopeContext);
   }

   public static final void cancelWithMessage(ContextProvider scope, String message, Throwable cause) {
      cancelScope(scope, CancellationUtil.newCancellationException(message, cause));
   }

   /**
    * Throws IllegalStateException when the scope's context has no element under kt0.KEY.
    */
   public static final void cancelScope(ContextProvider scope, CancellationException cause) {
      kt0 job = (kt0)scope.getCoroutineContext().get(kt0.KEY);
      if (job != null) {
         job.cancel(cause);
      } else {
         throw new IllegalStateException(("Scope cannot be cancelled because it does not have a job: " + scope).toString());
      }
   }

   /**
    * Wraps completion in a ResumeCallerContinuation and runs block through runInScope. The result
    * is either the block's value or the COROUTINE_SUSPENDED marker, which the caller must treat as
    * a suspended call.
    */
   public static final Object runScoped(BinaryOperation block, Context2 completion) {
      ResumeCallerContinuation coroutine = new ResumeCallerContinuation(completion.getContext(), completion);
      Object result = CoroutineUtils.runInScope(coroutine, coroutine, block);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         g10.probeCoroutineSuspended(completion);
      }

      return result;
   }

   /**
    * Throws through JobKt.ensureActive when the scope's job is no longer active.
    */
   public static final void ensureActive(ContextProvider scope) {
      JobKt.ensureActive(scope.getCoroutineContext());
   }
}

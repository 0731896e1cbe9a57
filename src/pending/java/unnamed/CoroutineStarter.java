/*
 * Starts a coroutine from block with the given receiver and completion. Null block or completion
 * is rejected up front.
 */
package unnamed;

import kotlin.Result;

public abstract class CoroutineStarter {
   public static final void startCoroutine(BinaryOperation block, Object receiver, Context2 completion) {
      NullChecks.checkNotNullParameter(block, "<this>");
      NullChecks.checkNotNullParameter(completion, "completion");
      // Creates the coroutine unintercepted, then intercepts it so its resumption goes through the
      // context's interceptor.
      Context2 continuation = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
      Result.a companion = Result.c;
      // Resuming with a successful Unit result is what actually begins the coroutine.
      continuation.resumeWith(Result.a(UnitSingleton.INSTANCE));
   }
}

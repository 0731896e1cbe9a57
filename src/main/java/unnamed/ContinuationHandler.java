/*
 * Declares handler operations around a Kotlin `Continuation`: reporting an error, checking
 * completion, resuming with a result, invoking with an explicit continuation and setting a
 * `ValueFunction` handler.
 */
package unnamed;

public interface ContinuationHandler {

	abstract public boolean onError(Throwable throwable);

	abstract public boolean isDone();

	abstract public Object resume(Object result);

	abstract public Object invokeWith(Object result, kotlin.coroutines.Continuation continuation);

	abstract public void setHandler(ValueFunction handler);

	abstract class DefaultArgs {
		/**
		 * Default-argument helper: when bit 0 of `mask` is set, it passes null to `onError`
		 * instead of `throwable`; a non-null `handler` throws `UnsupportedOperationException`.
		 */
		public static boolean onErrorDefault(ContinuationHandler instance, Throwable throwable, int mask, Object handler) {
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: close");
			}
			if ((mask & 1) != 0) {
				throwable = null;
			}
			return instance.onError(throwable);
		}
	}
}

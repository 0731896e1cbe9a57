/*
 * Bridges a completable handle and a Kotlin Result. wrap creates a ResultFuture around an optional
 * parent. The default-argument variant passes null when the mask says the parent was left out.
 * resumeWith completes the handle from a result value.
 */
package unnamed;

import kotlin.Result;

public abstract class CoroutineUtilsKt {
  public static final CoroutineHandle wrap(final ParentTask parent) {
    return new ResultFuture(parent);
  }

  // Default-argument bridge: bit 0 of the mask means the parent was omitted.
  public static CoroutineHandle wrap$default(ParentTask parent, int mask, Object marker) {
    if ((mask & 1) != 0) {
      parent = null;
    }

    return wrap(parent);
  }

  /**
   * If Result.b gives a non-null throwable, the handle is completed exceptionally with it;
   * otherwise it is completed with the result itself. The boolean from that call is returned
   * unchanged.
   */
  public static final boolean resumeWith(CoroutineHandle handle, Object result) {
    java.lang.Throwable exception = Result.b (result);
    return exception == null ? handle.complete(result) : handle.completeExceptionally(exception);
  }
}

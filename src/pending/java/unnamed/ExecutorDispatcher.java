/*
 * Runs coroutine blocks on a given Executor. dispatch hands each block to the executor; when the
 * executor rejects it, the job in the coroutine context is cancelled with the rejection as cause,
 * and the block is still run on a fallback dispatcher so it is not lost. close shuts the executor
 * down only when it is an ExecutorService. Equality, hash and string form all follow the wrapped
 * executor.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

public final class ExecutorDispatcher extends ExecutorCoroutineDispatcher implements AnalysisListener {
  public final Executor executor;

  public ExecutorDispatcher(Executor executor) {
    this.executor = executor;
    ExecutorCompat.enableRemoveOnCancel(getExecutor());
  }

  @Override
  public void close() {
    final Executor executor = getExecutor();
    ExecutorService executorService ;
    // A plain Executor has no shutdown, so close leaves it running and does nothing.
    if (executor instanceof ExecutorService) {
      executorService = (ExecutorService) executor;
    }
    else {
      executorService = null;
    }

    if (executorService == null) {
      return;
    }

    executorService.shutdown();
  }


  public void dispatch(CoroutineContext context, Runnable block) {
    boolean accepted;
    try {
      Executor executor = getExecutor();
      TimeSources.current();
      executor.execute(block);
      accepted = true;
    }
    catch (RejectedExecutionException e) {
      TimeSources.current();
      // Cancellation comes first, with a message that wraps the original exception as its cause.
      handleRejection(context, e);
      accepted = false;
    }
    // A rejected task runs on the fallback dispatcher instead
    if (!accepted) {
      FallbackDispatchers.get().dispatch(context, block);
    }
  }

  public final void handleRejection(CoroutineContext context, RejectedExecutionException e) {
    JobCancellation.cancel(context, CancellationUtil.newCancellationException("The task was rejected", e));
  }

  @Override
  public boolean equals(Object other) {
    // Two dispatchers are equal only when they wrap the very same executor instance, matching the
    // identity hash below.
    return other instanceof ExecutorDispatcher && ((ExecutorDispatcher) other).getExecutor() == getExecutor();
  }

  public Executor getExecutor() {
    return executor;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(getExecutor());
  }

  public String toString() {
    return getExecutor().toString();
  }
}

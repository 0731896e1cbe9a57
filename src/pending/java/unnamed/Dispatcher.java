package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>Policy on when async requests are executed.
 */
public final class Dispatcher {
    /**
     * Both limits are read only inside promoteCalls, so a change takes effect at the next enqueue
     * or finish.
     */
    public int maxRequests = 64;
    public int maxRequestsPerHost = 5;
    public Runnable idleCallback;

    /**
     * Executes calls. Created lazily.
     */
    public ExecutorService executorService;

    /**
     * Ready async calls in the order they'll be run.
     */
    public final Deque<HttpCall.AsyncCall> readyAsyncCalls = new ArrayDeque<HttpCall.AsyncCall>();

    /**
     * Running asynchronous calls.
     */
    public final Deque<HttpCall.AsyncCall> runningAsyncCalls = new ArrayDeque<HttpCall.AsyncCall>();

    /**
     * Running synchronous calls.
     */
    public final Deque<HttpCall> runningSyncCalls = new ArrayDeque<HttpCall>();

    /**
     * Queues under the lock but promotes outside it, since promoteCalls takes the lock itself.
     */
    public void enqueue(HttpCall.AsyncCall call) {
        synchronized (this) {
            readyAsyncCalls.add(call);
        }
        promoteCalls();
    }

    public synchronized void executed(HttpCall call) {
        runningSyncCalls.add(call);
    }

    /**
     * @return the number of running calls.
     */
    public synchronized int runningCallsCount() {
        return runningAsyncCalls.size() + runningSyncCalls.size();
    }

    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            // No core threads, no thread limit and a SynchronousQueue: each call gets an idle
            // thread or a new one, and idle threads end after 60 seconds. The limits are enforced
            // by readyAsyncCalls, not by the executor.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), StringFormat.threadFactory("OkHttp Dispatcher", false));
        }
        return executorService;
    }

    public void finishedAsync(HttpCall.AsyncCall call) {
        finish(runningAsyncCalls, call);
    }

    public void finishedSync(HttpCall call) {
        finish(runningSyncCalls, call);
    }

    /**
     * A call that is not in the deque throws AssertionError, so finishing the same call twice
     * fails loudly. The idle callback is captured under the lock but runs outside it, and only
     * when nothing is running after promotion.
     */
    public final void finish(Deque calls, Object call) {
        Runnable idleCallback;
        synchronized (this) {
            if (!calls.remove(call)) throw new AssertionError("Call wasn't in-flight!");
            idleCallback = this.idleCallback;
        }
        boolean isRunning = promoteCalls();
        if (!isRunning && idleCallback != null) {
            idleCallback.run();
        }
    }

    /**
     * Promotes eligible calls from {@link #readyAsyncCalls} to {@link #runningAsyncCalls} and runs
     * them on the executor service.
     *
     * @return true if the dispatcher is currently running calls.
     */
    public final boolean promoteCalls() {
        List<HttpCall.AsyncCall> executableCalls = new ArrayList<>();
        boolean isRunning;
        synchronized (this) {
            for (Iterator<HttpCall.AsyncCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
                HttpCall.AsyncCall call = i.next();

                // The global cap ends the scan, but the host cap skips only this call, so later
                // calls to other hosts can still start.
                if (runningAsyncCalls.size() >= maxRequests) break; // Reached max capacity.
                if (runningCallsForHost(call) >= maxRequestsPerHost) continue; // Host limit reached.

                i.remove();
                executableCalls.add(call);
                runningAsyncCalls.add(call);
            }
            // Counts synchronous calls too, so the idle callback waits for them as well.
            isRunning = runningCallsCount() > 0;
        }

        // Submitted outside the lock, so executor and call code never run while the dispatcher
        // monitor is held.
        for (int i = 0, size = executableCalls.size(); i < size; i++) {
            HttpCall.AsyncCall asyncCall = executableCalls.get(i);
            asyncCall.executeOn(executorService());
        }
        return isRunning;
    }

    /**
     * Returns the number of running calls that share a host with {@code call}.
     */
    public final int runningCallsForHost(HttpCall.AsyncCall call) {
        int result = 0;
        for (HttpCall.AsyncCall c : runningAsyncCalls) {
            // Calls marked skipsHostLimit count toward no host's total. This method is called
            // while the dispatcher lock is held.
            if (c.getCall().skipsHostLimit) continue;
            if (c.getHost().equals(call.getHost())) result++;
        }
        return result;
    }
}

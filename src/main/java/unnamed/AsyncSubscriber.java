/*
 * Processes each incoming value on an executor. onNext transforms the value with computeValue,
 * consume submits the result, and the subclass's process runs later on a pool thread. Errors
 * thrown by computeValue or consume are logged no more often than the window in onNext allows,
 * with the time kept in lastErrorLogTime.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AsyncSubscriber extends ExecutorSubscriber {
    public volatile long lastErrorLogTime;

    public abstract void process(Object obj);

    public AsyncSubscriber(ExecutorService executorService) {
        this(executorService, true);
    }

    public AsyncSubscriber(ExecutorService executorService, boolean z) {
        super(executorService, z);
        // Starting at zero lets the first error always pass the time check in onNext.
        this.lastErrorLogTime = 0L;
    }

    @Override
    public void consume(final Object obj) {
        ExecutorService executor = this.executor;
        // A null executor drops the value silently. A rejected submission is logged as a warning.
        if (executor != null) {
            try {
                executor.submit(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        AsyncSubscriber.this.process(obj);
                    }
                });
            } catch (Exception e) {
                Logger.getGlobal().log(Level.WARNING, e.toString());
            }
        }
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onNext(Object obj) {
        try {
            consume(computeValue(obj));
        } catch (Exception e) {
            long currentTimeMillis = System.currentTimeMillis();
            // Log at most once every two minutes
            if (currentTimeMillis - this.lastErrorLogTime > 120000) {
                Logger.getGlobal().log(Level.WARNING, e.toString());
                this.lastErrorLogTime = currentTimeMillis;
            }
        }
    }
}

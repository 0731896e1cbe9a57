/*
 * A subscriber that keeps the latest value from onNext. On completion it passes computeValue of
 * that value to consume, as a task on the given executor. Errors reach the superclass onError
 * through deliverError: on the executor when async is true, otherwise on the calling thread.
 * Subclasses supply computeValue and consume. Failures to submit a task, or raised by the
 * superclass error handler, are logged as warnings instead of being rethrown.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract public class ExecutorSubscriber extends BaseSubscriber {
    public final ExecutorService executor;
    /**
     * volatile because onNext writes it on the emitting thread and deliverValue reads it later on
     * an executor thread.
     */
    public volatile Object value;
    /**
     * Only affects errors; completion is always submitted to the executor when there is one.
     */
    public final boolean async;

    public ExecutorSubscriber(ExecutorService executor) {
        this(executor,true);
    }

    public ExecutorSubscriber(ExecutorService executor, boolean async){
        this.executor = executor;
        this.async = async;
    }

    public abstract Object computeValue(Object value);
    public abstract void consume(Object value);

    public void deliverValue(){
        consume(computeValue(value));
    }

    public void deliverError(Throwable v) {
        propagateError(v);
    }

    public void propagateError(Throwable v) {
        try {
            super.onError(v);
        } catch (Exception e) {
            Logger.getGlobal().log(Level.WARNING, e.toString());
        }
    }

    @Override
    public void onCompleted() {
        // With a null executor, completion delivers nothing and consume is not called.
        if(executor != null) {
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        deliverValue();
                    }
                });
            } catch (Exception ex) {
                Logger.getGlobal().log(Level.WARNING, ex.toString());
            }
        }
    }

    @Override
    public void onError(final Throwable v) {
        try {
            if(executor != null && async ) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() { deliverError(v); }
                });
            } else {
                deliverError(v);
            }
        } catch (Exception ex) {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
    }

    @Override
    public void onNext(Object value) {
        // Only the last value is kept; each call overwrites the previous one.
        this.value = value;
    }
}

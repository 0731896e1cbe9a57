/*
 * Runs tasks on a fixed-size pool whose queue orders waiting tasks by priority instead of arrival
 * order.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutor extends ThreadPoolExecutor {
	
    public PriorityThreadPoolExecutor(int poolSize,ThreadFactory threadFactory) {
        // Core and max size are equal and keep-alive is zero, so the thread count stays fixed.
        super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(),threadFactory);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public Future submit(Runnable runnable) {
        // Any runnable that is not a DownloadTaskRunnable causes a ClassCastException here.
        PriorityFutureTask mPFT = new PriorityFutureTask((DownloadTaskRunnable) runnable);
        execute(mPFT);
        return mPFT;
    }
}

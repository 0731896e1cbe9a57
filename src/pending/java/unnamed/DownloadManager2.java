/*
 * Tracks download tasks by download id and submits each one to the store's download executor.
 * enqueue registers, marks and numbers a task before submitting it; remove only drops the task
 * from the map.
 */
package unnamed;

import com.downloader.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager2 {

    public static DownloadManager2 instance;

    public final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();

    public final AtomicInteger idGenerator = new AtomicInteger();

    /**
     * Lazily creates the single instance, checking again inside the class lock so that concurrent
     * first calls create only one.
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    public void enqueue(DownloadTask task) {
        tasks.put(task.getDownloadId(), task);
        task.setStatus(Status.QUEUED);
        // Sequence numbers start at 1 and rise by one with each enqueue, across all tasks.
        task.setSequenceNumber(nextId());
        Future<?> submit = StoreProvider.getInstance().getStore().getDownloadExecutor().submit(new DownloadTaskRunnable(task));
        task.setFuture(submit);
    }

    /**
     * Removing a task does not touch its stored future.
     */
    public void remove(DownloadTask task) {
        tasks.remove(task.getDownloadId());
    }

    public final int nextId(){
        return idGenerator.incrementAndGet();
    }
}

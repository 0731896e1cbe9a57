/*
 * FutureTask around a download request, made comparable so tasks can be ordered by the request's
 * priority and, within one priority, by its sequence number.
 */
package unnamed;

import com.downloader.Priority;

import java.util.concurrent.FutureTask;

public class PriorityFutureTask extends FutureTask implements Comparable {

    public final DownloadTaskRunnable request;

    public PriorityFutureTask(DownloadTaskRunnable request) {
        super(request, null);
        this.request = request;
    }

    // Same priority: earlier sequence first; otherwise higher priority first.
    public int comparePriority(PriorityFutureTask other) {
        DownloadTaskRunnable request = this.request;
        Priority priority = request.priority;
        DownloadTaskRunnable otherRequest = other.request;
        Priority otherPriority = otherRequest.priority;
        // For example, ordinals 2 and 1 give 1 - 2 = -1, so the task with ordinal 2 comes first;
        // equal priorities with sequences 3 and 7 give -4.
        return priority == otherPriority ? request.sequence - otherRequest.sequence : otherPriority.ordinal() - priority.ordinal();
    }

    @Override
    public int compareTo(Object o) {
        // The cast means only PriorityFutureTask instances can be compared.
        return comparePriority((PriorityFutureTask) o);
    }
}

/*
 * Runs a download task: marks it running, executes it through DownloadWorker, and reports success,
 * pause or error back to the task. Priority and timeout are copied from the task at construction.
 */
package unnamed;

import com.downloader.Priority;
import com.downloader.Status;

public class DownloadTaskRunnable implements Runnable {
   public final DownloadTask task;
   public final Priority priority;
   public final int timeout;

   public DownloadTaskRunnable(DownloadTask task) {
      this.task = task;
      this.priority = task.getPriority();
      this.timeout = task.getTimeout();
   }

   @Override
   public void run() {
      this.task.setStatus(Status.RUNNING);
      FlagHolder2 task = DownloadWorker.create(this.task).execute();
      // Checked in this order; an active result with no target delivers nothing.
      if (task.isEnabled()) {
         this.task.deliverSuccess();
      } else if (task.isVisible()) {
         this.task.deliverPause();
      } else if (task.getTarget() != null) {
         this.task.deliverError(task.getTarget());
      } else if (!task.isActive()) {
         this.task.deliverError(new LoadResult());
      }
   }
}

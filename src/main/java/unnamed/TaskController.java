/*
 * Declares state checks and stop, pause and clear controls for a running task.
 */
package unnamed;

public interface TaskController {
    boolean isCancelled();

    void clear();

    boolean isDone();

    boolean isStopped();

    boolean isRelatedTo(TaskController task);

    boolean isRunning();

    void stop();

    void pause();
}

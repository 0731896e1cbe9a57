/*
 * Timed task that runs a wrapped Runnable and then resets its scheduler.
 */
package unnamed;

public final class ScheduledRunnableTask extends TimedRunnable {
    public final Runnable task;

    public ScheduledRunnableTask(Runnable task, long delay, Resettable scheduler) {
        super(delay, scheduler);
        this.task = task;
    }

    @Override
    public void run() {
        // The finally block resets the scheduler even if the task throws; the exception still
        // propagates to the caller.
        try {
            this.task.run();
        } finally {
            this.scheduler.reset();
        }
    }

    @Override
    public String toString() {
        return "Task[" + ObjectStrings.simpleClassName(this.task) + "@" + ObjectStrings.identityHex(this.task) + ", " + this.delay + ", " + this.scheduler + "]";
    }
}

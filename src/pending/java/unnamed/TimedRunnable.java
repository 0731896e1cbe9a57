/*
 * Runnable base holding a delay and a Resettable scheduler; the no-argument constructor uses 0 and
 * SchedulerDefaults.DEFAULT.
 */
package unnamed;

public abstract class TimedRunnable implements Runnable {
    public long delay;
    public Resettable scheduler;

    public TimedRunnable() {
        this(0L, SchedulerDefaults.DEFAULT);

    }

    public TimedRunnable(long delay, Resettable scheduler) {
        this.delay = delay;
        this.scheduler = scheduler;
    }

}

/*
 * Makes plain threads whose task first applies the configured Android thread priority, then runs
 * the submitted Runnable.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {

    public final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable r) {
        Runnable parent = new Runnable() {

            @Override
            public void run() {
                try {
                    // Set from inside run so it applies to the new thread rather than to the
                    // caller; any failure is ignored and the task still runs.
                    android.os.Process.setThreadPriority(priority);
                } catch (Throwable ignore) {
                }
                r.run();
            }
        };
        return new Thread(parent);
    }
}

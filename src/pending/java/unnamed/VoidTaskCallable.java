/*
 * Adapts a Task2 to Callable: call runs the task and returns null.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class VoidTaskCallable implements Callable {
    public final Task2 task;

    public VoidTaskCallable(Task2 task) {
        this.task = task;
    }

    @Override
    public final Object call() {
        this.task.run();
        return null;
    }
}

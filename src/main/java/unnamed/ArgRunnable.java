/*
 * Runnable that fixes one argument at construction and passes it to handleArgument on each run
 * call.
 */
package unnamed;

public abstract class ArgRunnable<T> implements Runnable {

    public final T argument;

    public ArgRunnable(T argument) {
        this.argument = argument;
    }

    @Override
    public final void run() {
        handleArgument(argument);
    }

    public abstract void handleArgument(T argument);

}

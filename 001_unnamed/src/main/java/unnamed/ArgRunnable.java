package unnamed;

/**
 * Runnable that passes the argument fixed at construction to handleArgument.
 */
public abstract class ArgRunnable implements Runnable {

    public final Object argument;

    public ArgRunnable(Object argument) {
        this.argument = argument;
    }

    @Override
    public final void run() {
        handleArgument(argument);
    }

    public abstract void handleArgument(Object argument);

}

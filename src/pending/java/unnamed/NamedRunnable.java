package unnamed;

/**
 * <p>Wraps Runnable and sets the thread name while the task runs, restoring it afterwards.</p>
 * <p>Thread dumps are more understandable.</p>
 */
public abstract class NamedRunnable implements Runnable
{
    public final String taskName;
    
    public NamedRunnable(final String taskName, Object... tokens)
    {
        // Formatted once, at construction.
        this.taskName = StringFormat.format(taskName, tokens);
    }
    
    public abstract void runTask();

    @Override public final void run()
    {
        final String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(taskName);
        try
        {
            runTask();
        }
        finally
        {
            // Restored in finally so a pooled thread keeps its own name even if runTask throws.
            Thread.currentThread().setName(oldName);
        }
    }
}

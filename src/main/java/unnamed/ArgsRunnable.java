package unnamed;

/**
 * Use this class to implement a runnable. The <code>run()</code> method will call the <code>invoke()</code> method
 * with the values passed through the constructor. 
 */
public abstract class ArgsRunnable implements Runnable 
{
    public abstract void invoke(Object arg1, Object arg2, Object arg3);
    
    /**
     * Fixed at construction; every run() passes the same three values.
     */
    public final Object arg1, arg2, arg3;

    public ArgsRunnable(Object arg1, Object arg2, Object arg3)
    {
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() 
    {
        invoke(arg1, arg2, arg3);
    }
}

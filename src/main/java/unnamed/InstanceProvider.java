/*
 * Abstract base that holds a shared static lock object and a static instance accessor.
 */
package unnamed;

public abstract class InstanceProvider
{

    public static final Object LOCK;
    static
    {
        LOCK = new Object();
    }

    public static InstanceProvider getInstance()
    {
        return null;
    }
}

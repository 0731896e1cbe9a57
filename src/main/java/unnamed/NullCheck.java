package unnamed;

public abstract class NullCheck
{
    /*
     * Throws ClassCastException for any non-null argument.
     */
    public static void checkNull(Object arr)
    {
        if (arr != null)
           throw new ClassCastException();
    }
}

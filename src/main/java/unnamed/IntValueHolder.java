/*
 * A mutable holder for one int, reachable through the public field or the getter and setter.
 */
package unnamed;

public class IntValueHolder
{
    public int value;

    public int getValue()
    {
        return value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }
}

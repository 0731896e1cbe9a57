/*
 * Pairs an int key with an arbitrary Object value; both fields are public and also exposed through
 * getters.
 */
package unnamed;

public class KeyedValue
{

    public int key;

    public Object value;

    public KeyedValue(int key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public int getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }
}

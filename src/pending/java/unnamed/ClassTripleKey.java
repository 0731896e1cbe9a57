/*
 * Mutable key made of three classes for hash-based lookups. first and second must be non-null for
 * equals and hashCode, while third may be null.
 */
package unnamed;

public class ClassTripleKey
{

    public ClassTripleKey()
    {
        first = null;
        second = null;
        third = null;
    }
    public ClassTripleKey(Class firstClass, Class secondClass, Class thirdClass)
    {
        set(firstClass, secondClass, thirdClass);
    }
    /**
     * Changing the classes of a key while it sits in a hash map changes its hash, so the map can
     * no longer find it.
     */
    public void set(Class firstClass, Class secondClass, Class thirdClass)
    {
        first = firstClass;
        second = secondClass;
        third = thirdClass;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null || getClass() != obj.getClass())
            return false;
        ClassTripleKey other = (ClassTripleKey)obj;
        if(!first.equals(other.first))
            return false;
        if(!second.equals(other.second))
            return false;
        // Only the third class is compared null-safely.
        if(!ObjectsUtil.areEqual(((Object) (third)), ((Object) (other.third))))
            return false;
        else
            return true;
    }

    @Override
    public int hashCode()
    {
        int i = 31 * first.hashCode() + second.hashCode();
        i = 31 * i + (third == null ? 0 : third.hashCode());
        return i;
    }

    @Override
    public String toString()
    {
        // Prints only the first two classes.
        return (new StringBuilder()).append("MultiClassKey{first=").append(first).append(", second=").append(second).append("}").toString();
    }

    public Class first;
    public Class second;
    public Class third;
}

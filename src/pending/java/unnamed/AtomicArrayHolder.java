/*
 * Holds an AtomicReferenceArray that put replaces with a larger copy when an index lies past its
 * end; get returns null for such indexes instead of throwing.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A growable array of atomic references.
 */
public final class AtomicArrayHolder
{

    private volatile AtomicReferenceArray<Object> array;

    public AtomicArrayHolder(int initialSize)
    {
        array = new AtomicReferenceArray<Object>(initialSize);
    }

    public final int size()
    {
        return array.length();
    }

    public final Object get(int index)
    {
        AtomicReferenceArray<Object> array = this.array;

        if (index < array.length())
        {
            return array.get(index);
        }
        else
        {
            return null;
        }
    }

    public final void put(int index, Object value)
    {
        AtomicReferenceArray<Object> current = this.array;
        int before = current.length();
        if (index < before)
        {
            current.set(index, value);

        }
        else
        {
            // For length 4 and index 5, maxInt receives 6 and 8; with an initial size of 0,
            // doubling gives 0, so index + 1 decides.
            AtomicReferenceArray<Object> bigger
                = new AtomicReferenceArray<Object>(MathUtils.maxInt(index + 1, before * 2));

            for (int i = 0; i < before; ++i)
            {
                bigger.set(i, current.get(i));
            }
            bigger.set(index, value);
            // The copy is fully filled before it is published through the volatile field, so
            // readers see either the old array or the complete new one.
            this.array = bigger;
        }
    }
}

package unnamed;

import java.util.AbstractSet;
import java.util.Set;

/**
 * size() is final and always delegates to getSize().
 */
public abstract class SizedSet extends AbstractSet implements Set, Collection2 {

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}

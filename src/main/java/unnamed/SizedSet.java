/*
 * Abstract Set base whose final size() always answers with the subclass's getSize().
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Set;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class SizedSet extends AbstractSet implements Set, KMappedMarker {

    public abstract int getSize();

    @Override
    public final int size() {
        return getSize();
    }
}

package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The message types that must all arrive before a login is complete. containsType marks a type
 * as arrived and answers true once every listed type has arrived (from the call for the last one
 * on); reset starts over for a new connection.
 */
public class TypeList {
    public final Class[] types;
    public final Set<Class> arrived = new HashSet<Class>();

    public TypeList(Class... types) {
        this.types = types;
    }

    public synchronized boolean containsType(Class type) {
        if (!Arrays.asList(types).contains(type)) {
            return false;
        }
        arrived.add(type);
        return arrived.size() == types.length;
    }

    public synchronized void reset() {
        arrived.clear();
    }
}

/*
 * Index-to-value map kept in step with a reverse value-to-index map, so lookups work in both
 * directions; put and both removals update the two maps together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TwoWayMap<V> implements Iterable {

    public final Map<Integer, V> valuesByIndex = new HashMap<Integer, V>();
    public final Map<V, Integer> indexByValue = new HashMap<V, Integer>();
    
    public List<V> values() {
        // Returns a new list in HashMap order, not index order, so changing the list leaves the
        // map untouched.
        return new ArrayList(valuesByIndex.values());
    }
    
    public void put(int index, V value) {
        valuesByIndex.put(index, value);
        indexByValue.put(value, index);
    }
    
    public int removeValue(V value) {
        // The value must be present; otherwise the null index is unboxed for the int return and
        // throws NullPointerException.
        Integer index = indexByValue.remove(value);
        valuesByIndex.remove(index);
        return index;
    }
    
    public V removeIndex(int index) {
        V value = valuesByIndex.remove(Integer.valueOf(index));
        indexByValue.remove(value);
        return value;
    }
    
    public V get(int index) {
        return valuesByIndex.get(index);
    }

    @Override
    public Iterator iterator() {
        return null;
    }
}

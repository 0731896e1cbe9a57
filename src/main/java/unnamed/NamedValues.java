/*
 * Pairs a name with a Hashtable from boxed int keys to strings. getValues returns the live map,
 * and putValue throws NullPointerException for a null value, as Hashtable does.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Map;

public class NamedValues {
    public final String name;
    public final Map values;

    public NamedValues(String name) {
        this.name = name;
        this.values = new Hashtable();
    }

    public Map getValues() {
        return values;
    }

    public String getName() {
        return name;
    }

    public void putValue(int key, String value) {
    	values.put(key, value);
    }
}

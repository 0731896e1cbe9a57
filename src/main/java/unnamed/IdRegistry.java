/*
 * Assigns ids 1, 2, 3 and so on to series definitions by pre-incrementing a counter, and looks
 * them up by id; get returns null for an unknown id.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class IdRegistry {
	public int nextId = 0;
	public final Map items = new HashMap();
	
	public int register(SeriesDefinition item) {
		int newId = ++nextId;
		this.items.put(newId, item);
		
		return newId;
	}
	
	public SeriesDefinition get(int id) {
		return (SeriesDefinition) this.items.get(id);
	}
}

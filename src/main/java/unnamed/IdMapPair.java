/*
 * Holds two HashMaps created together; nothing here keeps them in step.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class IdMapPair {
	public final Map idToKey;
	public final Map keyToId;

	public IdMapPair() {
		this.idToKey = new HashMap();
		this.keyToId = new HashMap();
	}
}

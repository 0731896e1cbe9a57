/*
 * Pairs a name with a collection of values, both fixed at construction and read back unchanged.
 */
package unnamed;

import java.util.Collection;

public class NamedCollection {

	public final String name;
	public final Collection values;
	public NamedCollection(String name, Collection values) {
		super();
		this.name = name;
		this.values = values;
	}
	public Collection getValues() {
		return values;
	}
	public String getName() {
		return name;
	}

}

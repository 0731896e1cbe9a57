/*
 * Base for items that carry a public, mutable name set at construction.
 */
package unnamed;

public abstract class NamedItem {

    public String name;

	public NamedItem(String name) {
		super();
		this.name = name;
	}
    
}

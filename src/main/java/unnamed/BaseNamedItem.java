/*
 * Abstract NamedItem that only passes its name to the parent constructor.
 */
package unnamed;

public abstract class BaseNamedItem extends NamedItem{

	public BaseNamedItem(final String name){
		super(name);
	}

}

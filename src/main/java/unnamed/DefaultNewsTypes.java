/*
 * Holds a raw list of ConfigBuilder items in call order and returns that same list object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DefaultNewsTypes {

	public List items = new ArrayList();

	public void addItem(ConfigBuilder item) {
		items.add(item);
	}

	public List getItems() {
		return items;
	}

}

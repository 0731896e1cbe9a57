/*
 * Collects MarketInfo items for one owner quote, creating the list on first add, so getItems
 * returns null until an item is added; threshold starts at -1.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ItemSet {

	public MarketInfoQuote owner;
	public List items;
	public double threshold = -1d;

	public void addItem(MarketInfo item) {
		if (items == null) {
			items = new ArrayList();
		} 

		items.add(item);
	}
	
	public MarketInfoQuote getOwner() {
		return owner;
	}

	public List getItems() {
		return items;
	}

	public void setOwner(MarketInfoQuote owner) {
		this.owner = owner;
	}
	
}

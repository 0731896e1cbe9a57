package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The raw item list stays null until the first addItem, so getItems can return null.
 */
public abstract class ItemHolder {

	public List items;

	/**
	 * Adds item to the item list.
	 */
	public boolean addItem(ProviderDto item) {
		if(items == null) {
			items = new ArrayList();
		}

		return items.add(item);
	}

	/**
	 * Returns the partner of the given provider from the first item with the given name.
	 *
	 * @return null if no item found or partner is not found
	 */
	public Partner findItem(String providerName, String itemName) {
		Partner result = null;

		if(items == null) {
			return result;
		}

		// Matches on item name only, and the first match decides. A later item with the same name
		// is never asked for the partner.
		for(Iterator it = items.iterator(); it.hasNext();) {
			ProviderDto dto = (ProviderDto) it.next();

			if(dto.getName().equals(itemName)) {
				return dto.findPartner(providerName);
			}
		}

		return result;
	}

	public List getItems() {
		return items;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ItemHolder that = (ItemHolder) obj;
		// A null list equals only another null list. An empty list does not equal null.
		return this.items != null ? this.items.equals(that.items) : that.items == null;
	}

	@Override
	public int hashCode() {
		return items != null ? items.hashCode() : 0;
	}
}

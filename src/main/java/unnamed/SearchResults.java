/*
 * Collects SettingsEntry items together with a total, a count and an enabled flag. Callers set
 * total and count themselves; neither is derived from the list size.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SearchResults {

	public List items = new ArrayList<SettingsEntry>();

	public int total;
	public int count;
	public boolean enabled;


	public void addItem(SettingsEntry o)
	{
		items.add(o);
	}


	public int getTotal() {
		return total;
	}

	public List getItems() {
		return items;
	}

	public int getCount() {
		return count;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

/*
 * Groups int values under a fixed int key by boxing each one into a list. getValues returns that
 * list itself, so callers see later additions and can change it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ValueGroup {
	public final int key;

	public final List values;

	public ValueGroup(int key) {
		this.key = key;
		this.values = new ArrayList();
	}

	public void addValue(int value) {
		values.add(Integer.valueOf(value));
	}

	public List getValues() {
		return values;
	}

	public int getKey() {
		return key;
	}
}

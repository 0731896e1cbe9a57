/*
 * A Map whose values are Lists, with every call delegated to the HashMap in backing. addValue
 * appends to the key's list, creating it on first use, so repeated adds under one key accumulate;
 * put and putList replace the whole list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiValueMap implements Map {
	public Map backing;

	public MultiValueMap() {
		backing = new HashMap();
	}

	public void addValue(Object key, Object value) {
		List list = (List) backing.get(key);
		if (list == null) {
			list = new ArrayList();
			backing.put(key, list);
		}
		list.add(value);
	}

	/**
	 * Returns null both for an unknown key and for an index outside the list, so callers cannot
	 * tell these apart from a stored null.
	 */
	public Object getValueAt(Object key, int index) {
		List list = (List) backing.get(key);
		if (list == null) {
			return null;
		}
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return list.get(index);
	}

	@Override
	public List get(Object key) {
		return (List) backing.get(key);
	}

	@Override
	public void clear() {
		backing.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return backing.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return backing.containsValue(value);
	}

	public List putList(Object key, List value) {
		return (List) backing.put(key, value);
	}

	@Override
	public List remove(Object key) {
		return (List) backing.remove(key);
	}

	@Override
	public Set entrySet() {
		return backing.entrySet();
	}

	@Override
	public boolean isEmpty() {
		return backing.isEmpty();
	}

	@Override
	public Set keySet() {
		return backing.keySet();
	}

	@Override
	public Object put(Object key, Object value) {
		// The value is cast to List, so a non-list value throws ClassCastException; putAll copies
		// entries without that check.
		return putList(key, (List) value);
	}

	@Override
	public void putAll(Map fromMap) {
		backing.putAll(fromMap);
	}

	@Override
	public int size() {
		return backing.size();
	}

	@Override
	public Collection values() {
		return backing.values();
	}

}

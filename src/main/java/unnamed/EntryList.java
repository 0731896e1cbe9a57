/*
 * Ordered list of AccessRule entries that are looked up by a pair of strings, searching from the
 * newest entry to the oldest.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EntryList {
	public List entries;

	public EntryList() {
		this.entries = new ArrayList();
	}

	public void addEntry(AccessRule entry) {
		entries.add(entry);
	}

	public AccessRule getEntry(int index) {
		return (AccessRule) entries.get(index);
	}

	/**
	 * Both inputs are lowercased with Locale.ROOT, so the result does not depend on the device
	 * locale, and a null input throws. The query is checked against each rule's denied list and
	 * the token against its allowed list; null is returned when no rule matches.
	 */
	public AccessRule findEntry(String query, String continuationToken) {
		final Locale locale = Locale.ROOT;
		query = query.toLowerCase(locale);
		continuationToken = continuationToken.toLowerCase(locale);

		// the most recently added matching entry wins
		for (int index = entries.size() - 1; index >= 0; index--) {
			if (((AccessRule) entries.get(index)).getDeniedList().contains(query) && ((AccessRule) entries.get(index)).getAllowedList().contains(continuationToken)) {
				return (AccessRule) entries.get(index);
			}
		}
		return null;
	}

	public int count() {
		return this.entries.size();
	}
}

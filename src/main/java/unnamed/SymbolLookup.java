package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Service response object.
 */
public class SymbolLookup {
	public String key;
	public List entries;
	public SearchDirectory defaultValue;

	/**
	 * Adds an entry.
	 */
	public void addEntry(ExchangeSearchEntry e) {
		if (entries == null) {
			entries = new ArrayList<>();
		}

		entries.add(e);
	}

	/**
	 * Returns the key.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Sets the default value.
	 */
	public void setDefaultValue(SearchDirectory value) {
		this.defaultValue = value;
	}

	/**
	 * Gets the default value.
	 */
	public SearchDirectory getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Returns the entries.
	 */
	public List getEntries() {
		return entries;
	}

	/**
	 * Returns a value if it can be found, else the default value.
	 */
	public SearchDirectory find(final String key) {
		if (StringUtils3.isBlank(key) || entries == null) {
			return getDefaultValue();
		}

		for (ExchangeSearchEntry e : (List<ExchangeSearchEntry>) entries) {
			// Returns the first entry whose name contains the key, case-insensitive under the ROOT
			// locale. Order matters: "EUR" matches "EURUSD". A blank key or no entries gives the
			// default.
			if (e.getName().toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) {
				return e.getValue();
			}
		}

		return getDefaultValue();
	}

	/**
	 * Sets key.
	 */
	public void setKey(String key) {
		this.key = key;
	}
}

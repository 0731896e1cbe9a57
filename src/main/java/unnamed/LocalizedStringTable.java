package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Maps language keys to string arrays and falls back to defaults, which are never null.
 */
public class LocalizedStringTable {

	public final List entries;
	public final String[] defaults;

	public LocalizedStringTable(final String[] defaultStrings){
		this.defaults = defaultStrings != null ? defaultStrings : new String[0];
		this.entries = new ArrayList<PipeRecord>();
	}

	/**
	 * Adds a named Entry.
	 * 
	 * @param entry an Entry to add
	 * 
	 */
	public void addEntry(final PipeRecord entry){
		entries.add(entry);
	}

	/**
	 * Returns the List of Entry added so far.
	 * 
	 * @return a List of Entry
	 * 
	 */
	public List getEntries(){
		// The live list, not a copy, so later additions show in lookups.
		return entries;
	}

	/**
	 * Return a String Array for the given language code.
	 * 
	 * @param language the preferred language
	 * @return the matching String Array, or the default if there
	 *         is no such entry
	 * 
	 */
	public String[] getStringsForLanguage(final String language){
		// A null or empty language returns defaults. Keys compare case-insensitively, and the
		// first matching entry wins.
		if (language != null && language.length() > 0){
			for (final Iterator iter = entries.iterator(); iter.hasNext();){
				final PipeRecord candidate = (PipeRecord) iter.next();
				if (candidate.getKey().equalsIgnoreCase(language)){
					return candidate.getParts();
				}
			}
		}
		return defaults;
	}

	public String[] getDefaults(){
		return defaults;
	}

}

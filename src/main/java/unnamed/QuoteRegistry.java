/*
 * Two Hashtables index monitor entries by string key and map each entry id back to its key; put
 * and the two remove methods keep both maps in step. removeStale drops entries whose keys are
 * missing from a given set. It does so only while the activity is running and only for entries
 * whose checkStatus returns 0, clearing each such entry's subscription flag first.
 */
package unnamed;

import android.os.Handler;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class QuoteRegistry {
	public final Map entriesByKey = new Hashtable();
	public final Map keysById = new Hashtable();
	 
	public void clear() {
		this.entriesByKey.clear();
		this.keysById.clear();
	}
	
	public MonitorEntry getEntryById(int itemId) {
		String key = (String) this.keysById.get(itemId);
		
		if(key != null) {
			return this.getEntry(key);
		} else {
			return null;
		}
	}
	
	public MonitorEntry getEntry(String key) {
		return (MonitorEntry) this.entriesByKey.get(key);
	}
	
	public void put(String key, MonitorEntry entry) {
		// If the key already held an entry with a different id, that old id is unmapped. For
		// example, when key "A" held id 3 and gets an entry with id 7, keysById loses 3 and gains
		// 7 mapped to "A".
		MonitorEntry previous = (MonitorEntry) this.entriesByKey.put(key, entry);
		if(previous != null && previous.getId() != entry.getId())
			this.keysById.remove(previous.getId());
		this.keysById.put(entry.getId(), key);
	}
	
	public void addEntry(String key, Quote2 quoteItem, Handler uiHandler, WorkspaceDTO workspaceDTO, int id) {
		this.put(key, new MonitorEntry(quoteItem, uiHandler, workspaceDTO, id));
	}
	
	/**
	 * Removes the id mapping first and then the keyed entry; returns null when either lookup finds
	 * nothing.
	 */
	public Quote2 removeById(int id) {
		String key = (String) this.keysById.remove(id);
		MonitorEntry monitorEntry = null;
		
		if(key != null) {
			monitorEntry = (MonitorEntry) this.entriesByKey.remove(key);
		} else {
			return null;
		}
		
		return monitorEntry == null ? null : monitorEntry.getQuote();
	}
	
	public Quote2 removeByKey(String key) {
		MonitorEntry monitorEntry = (MonitorEntry) this.entriesByKey.remove(key);
		
		if(monitorEntry != null)
			this.keysById.remove(monitorEntry.getId());
		
		return monitorEntry == null ? null : monitorEntry.getQuote();
	}
	
	public boolean removeStale(Startable currentActivity, Handler uiHandler, Set existingKeys, ValueLookup subscriptionManager) {
		boolean changed = false;
		
		// Returns false and changes nothing while the activity is not running.
		if(!currentActivity.isRunning()) {
			return changed;
		}
		
		// Keys are collected first and removed after the loop, because removing from the Hashtable
		// while iterating its entry set would make the iterator throw.
		Set staleKeys = new HashSet();
		Iterator it = this.entriesByKey.entrySet().iterator();
		
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			MonitorEntry monitorEntry = (MonitorEntry) entry.getValue();
			int itemId = monitorEntry.getId();
			
			if(!existingKeys.contains(entry.getKey())) {
				// An entry missing from existingKeys is kept unless checkStatus returns 0.
				if(monitorEntry.checkStatus(uiHandler) == 0) {
					subscriptionManager.setFlag(itemId, false);
					staleKeys.add((String) entry.getKey());
					changed = true;
				}
			}
		}
		
		it = staleKeys.iterator();
		while(it.hasNext()) {
			this.removeByKey((String) it.next());
		}
		
		return changed;
	}
	
	/**
	 * Returns the live values view, so it reflects later puts and removals.
	 */
	public Collection getAllItems() {
		return this.entriesByKey.values();
	}
}

/*
 * Holds a report's title, loaded flag, items, entries, sections and lookup map. setEntries
 * flattens the nested source or type groupings of each entry into entryMap, mapping each id to its
 * display name. getSymbols and setSymbols read and replace entryMap, not the symbols field.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TradeReport {

	public List items = new ArrayList();
	public List entries = new ArrayList();
	public List sections = new ArrayList();
	public Map symbols = new HashMap();
	public Map lookup = new HashMap();
	public Map entryMap = new HashMap();
	public boolean loaded = false;
	public String title;
	
	public Map getLookup() {
		return lookup;
	}
	public List getSections() {
		return sections;
	}
	public String getTitle() {
		return title;
	}
	public Map getSymbols() {
		return entryMap;
	}
	public List getItems() {
		// Falls back to entries when items is empty; for example, after setItems with an empty
		// list, the entries are returned.
		return items.isEmpty() ? entries : items;
	}
	
	public TradeReport setItems(List items) {
		this.items = items;
		return this;
	}
	public TradeReport setLookup(Map lookup) {
		this.lookup = lookup;
		return this;
	}
	public TradeReport setSections(List sections) {
		this.sections = sections;
		return this;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setLoaded(boolean value) {
		this.loaded = value;		
	}
	
	public void setSymbols(Map symbols) {
		// Replacing entryMap means a later setEntries adds its names into the map supplied here.
		this.entryMap = symbols;		
	}
	
	public void setEntries(List entries){
		this.entries = entries;
		
		// Each group uses its by-source lists when getBySource is non-null, and otherwise its
		// by-type lists.
		for(SourceGroup item : (List<SourceGroup>) this.entries){
			List bySources = item.getBySource();
			if(bySources != null){
				for(SourcesBySource bySource : (List<SourcesBySource>)bySources){
					List sources = bySource.getSources();
					for(SourcesBySource.SourceDetails details : (List<SourcesBySource.SourceDetails>)sources){
						// A repeated source id overwrites the earlier name, so the last one seen
						// wins.
						entryMap.put(details.getSource(), details.getSourceName());
					}
				}
			}
			else{
				List<SourcesByType> byTypes = item.getByType();
				// In this branch getByType must be non-null, because it is iterated without a
				// check.
				for (SourcesByType byType : byTypes){
					List typeDetails = byType.getTypes();
					for (SourcesByType.TypeDetails details : ((SourcesByType.TypeDetails[]) typeDetails.toArray(new SourcesByType.TypeDetails[0]))){
						// Type ids and source ids share one map, so a source id equal to a type id
						// replaces that type's name.
						entryMap.put(details.getType(), details.getTypeName());

						List details_source =  details.getSources();
						for (SourcesByType.TypeDetailsSource source_details : ((SourcesByType.TypeDetailsSource[]) details_source.toArray(new SourcesByType.TypeDetailsSource[0]))){
							entryMap.put(source_details.getSource(), source_details.getSourceName());
						}
					}
				}
			}
		}
	}
	public boolean isLoaded() {
		return loaded;
	}
}

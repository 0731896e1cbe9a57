/*
 * Maps a string key, such as a title or an indicator id, to a CodedMessage array and converts
 * entries on demand. getSources turns one entry into IndicatorValue code/message pairs, getKeys
 * collects the codes from all entries, and clone copies each array element by element. Null arrays
 * are allowed: they are skipped when collecting codes and kept as null when copying.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AlertSourceMap {
	public final Map map = new HashMap();

	public void addFromUpdate(ChartType update) {
		// The update's title is the key, so a later update with the same title replaces the
		// earlier messages.
		put(update.getTitle(), update.getMessages());
	}

	public void put(String key, CodedMessage[] value) {
		map.put(key, value);
	}

	public IndicatorValue[] getSources(String indicatorId) {
		CodedMessage[] codedMessages = (CodedMessage[]) map.get(indicatorId);
		if (codedMessages != null) {
			IndicatorValue[] indicatorValues = new IndicatorValue[codedMessages.length];
			for (int i = 0; i < codedMessages.length; i++) {
				indicatorValues[i] = new IndicatorValue(codedMessages[i].getCode(), codedMessages[i].getMessage());
			}
			return indicatorValues;
		}
		// Both an unknown id and a key stored with a null array give null, not an empty array.
		return null;
	}

	public Set getKeys() {
		// The HashSet removes duplicate codes across entries and does not keep their order.
		Set keySet = new HashSet();
		for (Iterator i = map.values().iterator(); i.hasNext();) {
			CodedMessage[] codedMessages = (CodedMessage[]) i.next();
			if (codedMessages != null) {
				for (int j = 0; j < codedMessages.length; j++) {
					keySet.add(codedMessages[j].getCode());
				}
			}
		}
		return keySet;
	}

	@Override
	public AlertSourceMap clone() {
		AlertSourceMap copy = new AlertSourceMap();
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String key = (String) entry.getKey();
			CodedMessage[] value = (CodedMessage[]) entry.getValue();
			// New arrays and new CodedMessage objects mean that edits to the copy's arrays leave
			// the original untouched.
			CodedMessage[] valueCopy = value == null ? null : new CodedMessage[value.length];
			for (int j = 0; value != null && j < value.length; j++) {
				valueCopy[j] = new CodedMessage(value[j].getCode(), value[j].getMessage());
			}
			copy.put(key, valueCopy);
		}
		return copy;
	}

	/**
	 * Returns the stored array itself, so writing to it changes the map's contents.
	 */
	public CodedMessage[] getRaw(String indicatorId) {
		return (CodedMessage[]) map.get(indicatorId);
	}
}

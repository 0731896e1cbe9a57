/*
 * Holds one column's texts, layout, unit, tag and a semicolon-separated value string, plus an
 * optional list of entries built up through addEntry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColumnDescriptor{

	public String label;
	public String description;
	public TextPair layout;
	public String unit;
	public String tag;
	public String rawValues;
	public List <String> entries;

	public void addEntry (String value) {
		// Entries stay null until the first addEntry, so getEntries returns null for a descriptor
		// that has none.
		if (entries==null) {
			entries = new ArrayList <String>();
		}
		entries.add(value);
	}
	
	public List <String> getEntries() {
		return entries;
	}
	
	public String getDescription() {
		return description;
	}
	public TextPair getLayout() {
		return layout;
	}
	public String getUnit() {
		return unit;
	}
	public String getTag() {
		return tag;
	}
	
	public String getRawValues() {
		return rawValues;
	}

	public String[] getValues() {
		if(rawValues == null) {
			return new String[] {};
		}
		// Splits on semicolons and pads with copies of the first value up to
		// FlagUtils.FLAG_COMBINED, so "a;b" keeps a and b and then repeats a; a null string gives
		// an empty array, and longer lists are not cut.
		List <String> result = new ArrayList<>(Arrays.asList(rawValues.split(";")));
		String firstElement = result.get(0);
		while (result.size() < FlagUtils.FLAG_COMBINED) {
			result.add(firstElement);
		}
		return result.toArray(new String[]{});
	}

	public String getLabel() {
		return label;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setLayout(TextPair layout) {
		this.layout = layout;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setRawValues(String rawValues) {
		this.rawValues = rawValues;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
}

/*
 * Holds a group of series entries, each a ResultFactory paired with a display flag, plus a list of
 * coded messages used for colors and names. toSeriesArray, getEntryDefinitions and
 * buildSeriesParams turn these into arrays for output. mergeFrom fills any unset field, null entry
 * or empty list from another group.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChartSeriesGroup {
	public Float scale;
	public String label;
	public Boolean visible;
	public Integer colorIndex;
	public final LineColorList sourceList;
	public final List entries;

	public ChartSeriesGroup(Float scale, String label, Boolean visible, Integer colorIndex) {
		this.scale = scale;
		this.label = label;
		this.visible = visible;
		this.colorIndex = colorIndex;
		this.sourceList = new LineColorList();
		this.entries = new ArrayList();
	}

	/**
	 * Later entries move up one place; an index past the end throws IndexOutOfBoundsException.
	 */
	public void addEntryAt(int index, ResultFactory entry, boolean display) {
		// Inserts at the given index.
		this.entries.add(index, new ValuePair(entry, display));
	}

	public void addEntry(ResultFactory entry, boolean display) {
		this.entries.add(new ValuePair(entry, display));
	}

	/**
	 * Gives one value per source-list entry, made from its code and message; an empty list gives
	 * an empty array.
	 */
	public IndicatorValue[] toSeriesArray() {
		int n = this.sourceList.size();
		IndicatorValue[] ret = new IndicatorValue[n];

		for(int i = 0; i < n; ++i) {
			CodedMessage def = this.sourceList.getEntry(i);
			ret[i] = new IndicatorValue(def.getCode(), def.getMessage());
		}

		return ret;
	}

	/**
	 * Returns null, not an empty array, when the group has no entries.
	 */
	public CodedMessage[] getEntryDefinitions() {
		if(this.entries.size() > 0) {
			CodedMessage[] definitions = new CodedMessage[this.entries.size()];

			for(int i = 0; i < this.entries.size(); ++i) {
				definitions[i] = ((ResultFactory)((ValuePair)this.entries.get(i)).getFirst()).getPrimary();
			}

			return definitions;
		} else {
			return null;
		}
	}

	/**
	 * Hidden entries leave a null slot. Shown entries use the matching series value when one
	 * exists and the factory's secondary otherwise. For three entries with the second hidden and
	 * one series value, the result is [byKey, null, secondary].
	 */
	public XmlWritable[] buildSeriesParams(IndicatorValue[] seriesValues) {
		if(this.entries.size() > 0) {
			XmlWritable[] seriesDefs = new XmlWritable[this.entries.size()];

			for(int i = 0; i < this.entries.size(); ++i) {
				ValuePair pair = (ValuePair)this.entries.get(i);
                if((Boolean) pair.getSecond()) {
                    ResultFactory factory = (ResultFactory)pair.getFirst();
                    if(seriesValues != null && i < seriesValues.length) {
                        seriesDefs[i] = factory.getByKey(seriesValues[i].getColor(), seriesValues[i].getName());
                    } else {
                        seriesDefs[i] = factory.getSecondary();
                    }
                }
			}

			return seriesDefs;
		} else {
			return null;
		}
	}

	public LineColorList getSeriesSource() {
		return this.sourceList;
	}

	public Integer getColorIndex() {
		return this.colorIndex;
	}

	public ResultFactory firstEntry() {
		return this.entries.size() > 0?(ResultFactory)((ValuePair)this.entries.get(0)).getFirst():null;
	}

	/**
	 * Looks only at the first entry: it returns that entry when it is displayed, and null
	 * otherwise.
	 */
	public ResultFactory firstVisibleEntry() {
		ResultFactory entry = null;
		if(this.entries.size() > 0) {
            ValuePair pair = (ValuePair)this.entries.get(0);
            if((Boolean) pair.getSecond()) {
                entry = (ResultFactory)pair.getFirst();
            }
        }

		return entry;
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * Unboxes the scale, so it throws NullPointerException while the scale is unset; isVisible
	 * does the same for visibility.
	 */
	public float getScale() {
		return this.scale.floatValue();
	}

	/**
	 * Only null fields are filled, so values already set are kept. The other group's scale and
	 * visibility must be set, because their getters unbox them.
	 */
	public void mergeFrom(ChartSeriesGroup otherDef) {
		if(this.scale == null) {
			this.scale = Float.valueOf(otherDef.getScale());
		}

		if(this.label == null) {
			this.label = otherDef.getLabel();
		}

		if(this.visible == null) {
			this.visible = Boolean.valueOf(otherDef.isVisible());
		}

		if(this.colorIndex == null) {
			this.colorIndex = otherDef.getColorIndex();
		}

		for(int i = 0; i < this.entries.size(); ++i) {
			ValuePair e = (ValuePair)this.entries.get(i);
			ResultFactory currDef = (ResultFactory)e.getFirst();
			// Each null entry takes the other group's first entry, which is null when that group
			// has no entries.
			if(currDef == null) {
				e.setFirst(otherDef.firstEntry());
			}
		}

		// The source list is copied only when this group's own list is empty, so lists are never
		// merged.
		if(this.sourceList.size() == 0) {
			LineColorList list = otherDef.getSeriesSource();
			int size = list.size();

			for(int i = 0; i < size; ++i) {
				this.sourceList.append(list.getEntry(i));
			}
		}

	}

	public boolean isVisible() {
		return this.visible.booleanValue();
	}
}

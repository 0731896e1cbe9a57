package unnamed;

import java.util.HashMap;
import java.util.List;

/**
 * Holds a study's value array and attribute map, both stored without copying.
 */
public class ValueSeries extends StudyBase
{
	public double[] values2;
	public HashMap attributes;

	public HashMap getAttributes()
	{
		return this.attributes;
	}

	public double[] getValues2()
	{
		return this.values2;
	}

	public void setAttributes(HashMap attributes)
	{
		this.attributes = attributes;
	}

	public void setValues(double[] values2) {
		this.values2 = values2;
	}

	/**
	 * The saved series indices, the enabled flag and the type of the chart (MultiChartParser).
	 */
	public List seriesIndices;
	public boolean enabled;
	public int type;

	public void setSeriesIndices(List seriesIndices) {
		this.seriesIndices = seriesIndices;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * What a multi-chart cell loads (MultiChartTask): its series definitions (the first is the
	 * chart), time scale level, bar count, the hidden studies with their maps, and the exchange.
	 */
	public List definitions;
	public String exchange;
	public int level;
	public int count;
	public List filterList;
	public List filterNames;

	public List getDefinitions() {
		return definitions;
	}

	public void setDefinitions(List definitions) {
		this.definitions = definitions;
	}

	public String getExchange() {
		return exchange;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List getFilterList() {
		return filterList;
	}

	public void setFilterList(List filterList) {
		this.filterList = filterList;
	}

	public List getFilterNames() {
		return filterNames;
	}

	public void setFilterNames(List filterNames) {
		this.filterNames = filterNames;
	}
}

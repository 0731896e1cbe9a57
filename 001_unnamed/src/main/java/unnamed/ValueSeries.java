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
}

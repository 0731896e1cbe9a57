/*
 * Named filter whose subclasses accept or reject a series by its name; by default the output type
 * is ALL and no style is given.
 */
package unnamed;

import com.veldefen.core.chart.ChartOutputSeriesType;

public abstract class SeriesFilter {
	abstract public boolean matches(String seriesName);

	public ChartOutputSeriesType getOutputType() {
		return ChartOutputSeriesType.ALL;
	}

	public StudyProperty getStyle() {
		return null;
	}

	final public String name;

	public SeriesFilter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

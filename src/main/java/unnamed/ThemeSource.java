/*
 * Extends ThemeHost with accessors for the chart color scheme and the chart style.
 */
package unnamed;

public interface ThemeSource extends ThemeHost {
  ChartStudies getColorScheme();

  ChartStyle getChartStyle();
}

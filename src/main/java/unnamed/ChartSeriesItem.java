/*
 * Filters chart series by name and tags each with an output series type. Matching ignores case and
 * uses the name field, and getName adds the type in parentheses.
 */
package unnamed;

import com.veldefen.core.chart.ChartOutputSeriesType;

public class ChartSeriesItem extends SeriesFilter {
   
   public ChartOutputSeriesType seriesType;
   
   public ChartSeriesItem(String pSeriesName, ChartOutputSeriesType pOutputSeriesType) {
      super(pSeriesName);
      this.seriesType = pOutputSeriesType;
   }
   
   @Override
   public boolean matches(String text) {
      return StringUtils3.containsIgnoreCase(name, text);
   }
   
   @Override
   public ChartOutputSeriesType getOutputType() {
      return seriesType;
   }
   
   @Override
   public String getName() {
      return super.getName() + " (" + seriesType.toString() + ")";
   }
   

}

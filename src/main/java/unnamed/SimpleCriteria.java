package unnamed;

import com.veldefen.swsapi.requests.chart.historical.ChartRequestCriteriaType;

/**
 * Chart request for the most recent bars of one symbol: the symbol ("source|symbol"), the time
 * scale of the bars and the number of bars (the period). HistoricalChartRequestCriteria adds the
 * paging fields.
 */
public class SimpleCriteria implements ChartRequest, Cloneable {
   public String symbol;
   public int timeScale;
   public short points;

   @Override
   public SimpleCriteria clone() throws CloneNotSupportedException {
      return (SimpleCriteria) super.clone();
   }

   @Override
   public ChartRequestCriteriaType getType() {
      return ChartRequestCriteriaType.SIMPLE;
   }

   @Override
   public String getSymbol() {
      return this.symbol;
   }

   @Override
   public void setSymbol(String symbol) {
      this.symbol = symbol;
   }

   @Override
   public short getPeriod() {
      return this.points;
   }

   @Override
   public void setPeriod(short points) {
      this.points = points;
   }

   public int getTimeScale() {
      return this.timeScale;
   }

   public void setTimeScale(int timeScale) {
      this.timeScale = timeScale;
   }
}

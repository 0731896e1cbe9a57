/*
 * Holds the parameters of a paged historical chart request: the inherited symbol, timeScale and
 * points, plus fromTime, whether that time is included, and the paging direction. equals and
 * hashCode both cover exactly these six fields, so criteria with equal values act as the same map
 * key. getType always reports FROM_TIME_PAGED, and clone gives a copy for reuse with changed
 * setters.
 */
package unnamed;

import com.veldefen.swsapi.requests.chart.historical.ChartRequestCriteriaType;

public class HistoricalChartRequestCriteria extends SimpleCriteria implements ChartRequest {
   public int fromTime;
   public boolean fromTimeInclusive;
   public boolean futureDirection;

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other == null) {
         return false;
      } else if (this.getClass() != other.getClass()) {
         return false;
      } else {
         HistoricalChartRequestCriteria criteria = (HistoricalChartRequestCriteria)other;
         if (this.futureDirection != criteria.futureDirection) {
            return false;
         } else if (this.points != criteria.points) {
            return false;
         } else if (this.fromTime != criteria.fromTime) {
            return false;
         } else if (this.fromTimeInclusive != criteria.fromTimeInclusive) {
            return false;
         } else {
            // Two null symbols count as equal; a null symbol and a non-null one do not.
            if (this.symbol == null) {
               if (criteria.symbol != null) {
                  return false;
               }
            } else if (!this.symbol.equals(criteria.symbol)) {
               return false;
            }

            return this.timeScale != criteria.timeScale ? false : true;
         }
      }
   }

   @Override
   public HistoricalChartRequestCriteria clone() throws CloneNotSupportedException {
      return (HistoricalChartRequestCriteria)super.clone();
   }

   @Override
   public ChartRequestCriteriaType getType() {
      return ChartRequestCriteriaType.FROM_TIME_PAGED;
   }

   public int getFromTime() {
      return this.fromTime;
   }

   @Override
   public int hashCode() {
      // 1231 and 1237 are the codes that Boolean.hashCode gives for true and false.
      int inclusiveHash = 1231;
      int directionHash = this.futureDirection ? 1231 : 1237;
      int points = this.points;
      int fromTime = this.fromTime;
      if (!this.fromTimeInclusive) {
         inclusiveHash = 1237;
      }

      int symbolHash = this.symbol == null ? 0 : this.symbol.hashCode();
      // Each field is folded in by multiplying the running value by 31 and adding the field. For
      // example, futureDirection false starts the chain at 1237 + 31 = 1268, which is then
      // multiplied by 31 before points is added.
      return (((((directionHash + 31) * 31 + points) * 31 + fromTime) * 31 + inclusiveHash) * 31 + symbolHash) * 31 + this.timeScale;
   }

   public boolean isFromTimeInclusive() {
      return this.fromTimeInclusive;
   }

   public boolean isFutureDirection() {
      return this.futureDirection;
   }

   public void setFromTime(int fromTime) {
      this.fromTime = fromTime;
   }

   public void setFromTimeInclusive(boolean fromTimeInclusive) {
      this.fromTimeInclusive = fromTimeInclusive;
   }

   public void setFutureDirection(boolean futureDirection) {
      this.futureDirection = futureDirection;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("HistoricalChartRequestCriteria [symbol=");
      builder.append(this.symbol);
      builder.append(", timeScale=");
      builder.append(this.timeScale);
      builder.append(", points=");
      builder.append((int) this.points);
      builder.append(", fromTime=");
      builder.append(this.fromTime);
      builder.append(", fromTimeInclusive=");
      builder.append(this.fromTimeInclusive);
      builder.append(", futureDirection=");
      builder.append(this.futureDirection);
      builder.append("]");
      return builder.toString();
   }
}

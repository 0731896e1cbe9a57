/*
 * Creates LinearSeries objects for study data. Each is built with this factory, the series
 * property, a buffer size of 1000 and a tick value that getQuote sets to 0. The shared instance
 * from getInstance is created on first use with no listener, so notifyListener on it does nothing;
 * other instances forward each quote to their ResultCallback.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

public final class ItemFactory implements QuoteSource {

   public abstract static class InstanceHolder {
      public static final ItemFactory instance = new ItemFactory(null);

      public static ItemFactory getInstance() {
         return instance;
      }
   }

   public static ItemFactory getInstance() {
      return InstanceHolder.getInstance();
   }

   public final ResultCallback listener;

   public int bufferSize = 1000;

   public ItemFactory(ResultCallback listener) {
      this.listener = listener;
   }

   @Override
   public Duplicable getQuote(StudyData c, StudySeriesProperty seriesType) {
      final LinearSeries quote = new LinearSeries(this, c, seriesType, bufferSize, 0);
      return quote;
   }

   @Override
   public Duplicable getQuoteForInterval(StudyData c, int tick, StudySeriesProperty seriesType) {
      final LinearSeries quote = new LinearSeries(this, c, seriesType, bufferSize, tick);
      return quote;
   }

   public void notifyListener(Duplicable quote) {
      if (listener != null) {
         listener.onResult(quote);
      }
   }
}

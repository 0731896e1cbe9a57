/*
 * Background task that writes study data to a SeriesEncoder and keeps a StudyData to hand back. It
 * either creates a new series or replaces the one given by modeId. When both a chart service and a
 * layout are supplied, and the layout's OHLC data isn't an OhlcvSeriesCollection, the market goes
 * through a SymbolChangeProvider subscription, and the subscription's market replaces it.
 * Subclasses receive results through onResult, which notifyResult calls only when no error was
 * given.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.HashMap;

public abstract class InterestStudyTask extends AbstractAsyncTask {
   public final AlertSourceMap config;
   public final HashMap params;
   public final Integer modeId;
   public final SeriesEncoder dataSource;
   public final StudyData market;
   public final MarketDataManager chartService;
   public final ChartLayout chartFactory;
   public final Integer count;
   public StudyData resultMarket;

   public abstract void onResult(StudyData resultMarket, HashMap params, AlertSourceMap config, Boolean success);

   @Override
   public final String getLogTag() {
      return "Exception while converting the dummy interest study.";
   }

   @Override
   public final Boolean runInBackground(Startable ctx) throws MarketDataException {
      Boolean result;
      // A null modeId means create, and success is then just a non-null series; replaceSeries
      // reports its own Boolean.
      if (this.modeId == null) {
         result = this.dataSource.createSeries(this.market, this.config, this.params, this.count) != null;
      } else {
         result = this.dataSource.replaceSeries(this.modeId, this.market, this.params, this.config, this.count);
      }

      // Defaults to the input market, so the result is set even when no conversion happens.
      this.resultMarket = this.market;
      if (this.chartService != null && this.chartFactory != null) {
         ChartData chartData = this.resultMarket.getChartData();
         SeriesMatcher chartStudy = this.chartFactory.createOhlcData(chartData);
         if (!(chartStudy instanceof OhlcvSeriesCollection)) {
            OhlcvSeriesCollection ohlcv = ChartStudies.collectOhlcvSeries(chartData);
            InterestSubscription converted = new SymbolChangeProvider(this.chartService, chartData, ohlcv, chartStudy).createSubscription(this.market, null);

            try {
               this.resultMarket = converted.getMarket();
            } finally {
               // The subscription is closed after its market is read, even when getMarket throws.
               // A failure from close is swallowed, so it cannot replace the result or the earlier
               // exception.
               try {
                  converted.close();
               } catch (Exception e) {
               }

            }
         }
      }

      return result;
   }

   public final void notifyResult(Exception error, Boolean result) {
      if (error == null) {
         this.onResult(this.resultMarket, this.params, this.config, result);
      }

   }

   @Override
   public void onCancelled(Exception error, Object result) {
      this.notifyResult(error, (Boolean)result);
   }

   public InterestStudyTask(SeriesEncoder dataSource, StudyData market, HashMap params, AlertSourceMap config, Integer modeId, ChartLayout chartFactory, MarketDataManager chartService, Integer count) {
      this.dataSource = dataSource;
      this.market = market;
      this.config = config;
      this.params = params;
      this.modeId = modeId;
      this.count = count;
      this.chartService = chartService;
      this.chartFactory = chartFactory;
   }
}

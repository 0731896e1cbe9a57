package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.List;

/**
 * Resolves the instruments of the default study interests in the background.
 */
public abstract class DefaultStudyInterestsTask extends AbstractAsyncTask {

   public final ChartStudies marketContext;
   public final List studyInterests;
   public final SeriesMatcher primaryField;
   public final SeriesMatcher secondaryField;
   public final byte resultValue;

   /**
    * @param pStudyContext the {@link ChartStudies} that provides the market and chart data.
    * @param pPrimaryField the primary field for the instruments.
    * @param pSecondaryField the secondary field for the instruments.
    * @param pStudyInterests the list of interests that will be converted.
    * @param pResultValue the result that will be returned when the task runs successfully.
    */
   public DefaultStudyInterestsTask(final ChartStudies pStudyContext, final SeriesMatcher pPrimaryField, final SeriesMatcher pSecondaryField,
         final List pStudyInterests, final byte pResultValue) {
      this.marketContext = pStudyContext;
      this.studyInterests = pStudyInterests;
      this.primaryField = pPrimaryField;
      this.secondaryField = pSecondaryField;
      this.resultValue = pResultValue;
   }

   @Override
   public final String getLogTag() {
      return "Exception while converting the default study interests.";
   }

   /**
    * Updates each ConditionNode in place; every element must be one. A throw stops the loop, so
    * earlier interests keep their new instrument and later ones stay unchanged.
    */
   @Override
   public final Byte runInBackground(Startable pRunner) throws MarketDataException {
      final MarketDataManager consolidatedMarketData = marketContext.getMarketDataLoader();
      final ChartData consolidatedChartData = marketContext.createDummyMarketData();

      // One manager is built per run and shared by all interests.
      final SymbolChangeProvider chartStudyDataManager = 
         new SymbolChangeProvider(consolidatedMarketData, consolidatedChartData, primaryField, secondaryField);

      // Resolves the instrument of each study interest.
      for (int lx = 0; lx < studyInterests.size(); lx++) {
         final ConditionNode si = (ConditionNode) studyInterests.get(lx);   
         si.setSubscription(chartStudyDataManager.createSubscription(si.getStudy(), null));
      }

      // resultValue is autoboxed to Byte and returned only when every interest resolved without
      // throwing.
      return resultValue;
   }

}

package unnamed;

import com.veldefen.atas.framework.markets.ChartData;

import java.util.Collection;
import java.util.Set;

/**
 * Services a chart gives its studies: listener, market data, id generator, layout and data. It
 * also receives callbacks when studies are removed or moved to a panel.
 */
public interface StudyHost {
   StudyListener getStudyListener();

   MarketDataManager getMarketDataManager();

   Sized getIdGenerator();

   void onStudyRemoved(int id);

   void onStudiesRemoved(Set ids);

   void onStudiesMoved(int panel, Collection series);

   ChartLayout getChartLayout();

   ChartData getChartData();
}

package unnamed;

import com.veldefen.atas.framework.markets.ChartData;

import java.util.Collection;
import java.util.Set;

/**
 * Host interface through which studies reach chart data, layout and listeners; its collection
 * parameters are raw types.
 */
public interface StudyHost {
   StudyListener getStudyListener();

   MarketDataManager getMarketDataManager();

   Sized getSized();

   void notifyChanged(int value);

   void updateSelection(Set items);

   void updateItems(int index, Collection items);

   ChartLayout getChartLayout();

   ChartData getChartData();
}

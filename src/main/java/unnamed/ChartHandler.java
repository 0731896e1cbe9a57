/*
 * Contract to reset and refresh charts, index chart fragments, and store and find series requests
 * by handle.
 */
package unnamed;

import com.veldefen.ui.chart.ChartFragment;

public interface ChartHandler {

    void reset();
    Integer findIndex(ChartFragment chartFragment);

    boolean isReady();

    void refresh();

    ChartOpenRequest findSeries(Integer resultHandle);
    void addSeries(ChartOpenRequest entry);

}

package unnamed;

import com.veldefen.atas.framework.markets.chartwindow.ChartWindowType;

/**
 * The stretch of bars that a chart window asks for: BarsToDateWindow, ChartWindowBarsFromDate,
 * DateRangeChartWindow, each naming its type and its bar count.
 */
public interface ChartWindow {

    ChartWindowType getType();

    short getBars();
}

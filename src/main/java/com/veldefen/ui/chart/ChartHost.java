/*
 * Contract for a component that reports its chart class and changes chart type with a result
 * callback.
 */
package com.veldefen.ui.chart;

public interface ChartHost {

    Class getChartClass();

    void changeChartType(NDChartType chartType, ChartResultCallback resultCallback);

    interface ChartResultCallback {
        void onResult(Exception exception, Integer newIconDrawableRes);
    }

}

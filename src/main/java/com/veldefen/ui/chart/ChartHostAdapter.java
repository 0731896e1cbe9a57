/*
 * Bridges a chart-type button to a ChartHost. Picking a type asks the host to change it, with this
 * object as the callback, and the selected class is read from the host.
 */
package com.veldefen.ui.chart;

import android.content.Context;
import android.widget.ImageView;

import unnamed.ChartTypeButton;

public class ChartHostAdapter extends ChartTypeButton implements ChartHost.ChartResultCallback {

    public final ChartHost chartHost;

    public ChartHostAdapter(Context context, ImageView optionsButton, NDChartType[] visibleChartTypes, ChartHost chartHost) {
        super(context, optionsButton, visibleChartTypes);
        this.chartHost = chartHost;
    }

    @Override
    public void onResult(Exception exception, Integer newIconRes) {
        // An exception leaves the current icon in place; only a clean result updates it.
        if (exception == null) {
            updateIcon(newIconRes);
        }
    }

    @Override
    public Class getSelectedChartClass() {
        return chartHost.getChartClass();
    }

    @Override
    public void onChartTypeSelected(NDChartType chartType) {
        chartHost.changeChartType(chartType, this);
    }
}

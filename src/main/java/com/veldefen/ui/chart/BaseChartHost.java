/*
 * Adapts a chart view supplied by subclasses to the chart-host and toggle contracts. It reports
 * the current study class and loaded state, and switches chart type. A type change is refused with
 * a dialog when the time scale is zero and the target is not a line chart. A same-type request is
 * answered at once with the current icon; otherwise the chart manager builds the new chart and
 * reports through a TypeChangeCallback. start resets the series and stop applies the chart
 * options.
 */
package com.veldefen.ui.chart;

import android.app.Activity;
import android.content.DialogInterface;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.ChartLayout;
import unnamed.StringIds;
import unnamed.Toggleable;
import unnamed.ThemedAlertDialog;
import unnamed.TradingChartView;

public abstract class BaseChartHost implements ChartHost, Toggleable {

    /**
     * Host activity, used as the dialog context and for string lookup in showMessage.
     */
    public final Activity activity;

    public BaseChartHost(Activity activity) {
        this.activity = activity;
    }

    /**
     * Subclasses supply the chart view, and every other method here reads through it on each call.
     */
    public abstract TradingChartView getChartController();

    @Override
    public final Class getChartClass() {
        // Class of the study object held by the data manager, not of the view; ChartHostAdapter
        // reports this as the selected chart class.
        return getChartController().getDataManager().getStudy().getClass();
    }

    @Override
    public boolean isActive() {
        return getChartController().isLoaded();
    }

    @Override
    public final void changeChartType(NDChartType chartType, ChartResultCallback resultCallback) {
        TradingChartView controller = getChartController();
        ChartLayout currentChart = controller.getDataManager().getStudy();
        NDChartType currentChartType = currentChart.getChartType();

        int chartWidth = controller.getTimeScale();

        // only the line chart may be selected while the chart state reports zero
        if (chartWidth == 0 && chartType != NDChartType.LINE_CHART) {
            showMessage(AbstractBaseApplication.resources.getString(StringIds.chartTypeUnavailable));
            return;
        }

        // complete() runs before any result arrives and does nothing in this base class.
        TypeChangeCallback typeChangeCallback = new TypeChangeCallback(resultCallback, currentChartType, chartType);
        typeChangeCallback.complete();

        if (currentChartType == chartType) {
            // Same type: nothing is built, so the callback fires at once with no exception and the
            // current chart's icon.
            typeChangeCallback.onResult(null, currentChart.getIconResource());
        } else {
            // Different type: the chart manager builds on the app's executor and reports to
            // typeChangeCallback.
            controller.getDataManager().getChartManager().createChart(chartType, controller, controller.getApp().getExecutor(), typeChangeCallback, null);
        }
    }

    @Override
    public final void start() {
        getChartController().resetSeries();
    }

    @Override
    public final void stop() {
        getChartController().applyChartOptions();
    }

    /**
     * Shows a dialog with the message and a single OK button whose handler only lets it close.
     */
    public final void showMessage(String message) {
        ThemedAlertDialog alertDialog = new ThemedAlertDialog(activity);
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        alertDialog.show();
    }

    /**
     * Forwards results to the wrapped callback and skips it when that is null; fromType and toType
     * are only stored here.
     */
    public static class TypeChangeCallback implements ChartResultCallback {
        public final ChartResultCallback callback;
        public final NDChartType fromType;
        public final NDChartType toType;

        private TypeChangeCallback(ChartResultCallback callback, NDChartType fromType, NDChartType toType) {
            this.callback = callback;
            this.fromType = fromType;
            this.toType = toType;
        }

        @Override
        public final void onResult(Exception exception, Integer newIconRes) {
            if (callback != null) {
                callback.onResult(exception, newIconRes);
            }
        }

        public void complete() {
            // Base implementation has nothing to do
        }
    }
}

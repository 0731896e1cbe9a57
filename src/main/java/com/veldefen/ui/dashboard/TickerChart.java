/*
 * Builds small, non-interactive line charts that serve as ticker thumbnails. createTickerChart
 * configures an XYMultipleSeriesRenderer with zero margins and insets, no legend, grid or labels,
 * and with panning, zooming and clicks turned off. It then constructs the chart with the
 * application's chart studies and current trading session, marks the chart's data as loaded, and
 * removes the watermark. connect runs the superclass connection and then calls the ready listener,
 * so a caller can render the thumbnail once the chart has connected. buildTitle is overridden to
 * add nothing, so no title text is built.
 */
package com.veldefen.ui.dashboard;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.chart.ChartWatermarkPosition;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

import unnamed.AppGlobals;
import unnamed.AppNavigation;
import unnamed.AppServices;
import unnamed.BaseTradingSession;
import unnamed.ChartSeriesDefinition;
import unnamed.ChartSeriesState;
import unnamed.ChartStudies;
import unnamed.ChartView;
import unnamed.Quote2;
import unnamed.TradingChartView;

public class TickerChart extends TradingChartView {

    public OnChartReadyListener onReadyListener = null;

    public TickerChart(ChartSeriesState chartAlert, Quote2 quote, XYMultipleSeriesRenderer registeredRenderer, ChartStudies chartStudies,
            int chartPeriod, int procs, AppServices appServices, ChartSeriesDefinition chartDefinition,
            ChartView view, boolean wallpaperChart, Context context) throws MarketDataException {
        // The two superclass arguments that are not exposed here are fixed to null and -1, and
        // createTickerChart passes the current trading session as the AppServices argument.
        super(chartAlert, quote, registeredRenderer, chartStudies, chartPeriod, null, -1,
                procs, appServices, chartDefinition, view, wallpaperChart, context);

    }

    /**
     * The returned chart has no ready listener yet; a caller that needs to render after connecting
     * sets one with setOnReadyListener.
     */
    public static TickerChart createTickerChart(ChartSeriesState chartAlert, int chartPeriod, int procs,
            ChartSeriesDefinition chartDefinition, Quote2 quote, AbstractBaseApplication appInstance,
            ChartView view, boolean wallpaperChart) throws MarketDataException {

        XYMultipleSeriesRenderer xychartrenderer = new XYMultipleSeriesRenderer(1);

        // Every margin, the legend height and the insets are zero, so multiplying by density still
        // yields zero and the series fills the whole rendered area.
        xychartrenderer.setMarginTop(0 * AppGlobals.scaledDensity);
        xychartrenderer.setMarginBottom(0 * AppGlobals.density);
        xychartrenderer.setMarginLeft(0 * AppGlobals.scaledDensity);
        xychartrenderer.setMarginRight(0 * AppGlobals.scaledDensity);

        xychartrenderer.setPointSize(0);
        xychartrenderer.setLegendHeight((int) (0 * AppGlobals.scaledDensity));
        xychartrenderer.setShowLegend(false);
        xychartrenderer.setShowGrid(false);
        xychartrenderer.setLabelsTextSize(5 * AppGlobals.density);
        xychartrenderer.setLegendTextSize(0.1f * AppGlobals.density);

        Rect rect = new Rect(new Rect((int) (0 * AppGlobals.density), (int) (0 * AppGlobals.density),
                (int) (0 * AppGlobals.density), (int) (0 * AppGlobals.density)));
        xychartrenderer.getInsets().setBounds(new Rect(rect));
        xychartrenderer.setPanEnabled(false, false);
        xychartrenderer.setZoomEnabled(false);
        xychartrenderer.setClickEnabled(false);
        // The background takes the app state's background color at the moment the chart is
        // created.
        xychartrenderer.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        xychartrenderer.setShowAxes(true);

        xychartrenderer.setSeriesVisible(0, true);
        xychartrenderer.setShowLabels(false);
        xychartrenderer.setXAxisMin(0);
        // The X label count comes from procs. TickerWidget passes its chartPeriod in as procs and
        // its refreshInterval in as chartPeriod.
        xychartrenderer.setXLabelsCount(procs);
        ChartStudies chartStudies;
        BaseTradingSession tradingSession;
        chartStudies = appInstance.getChartStudies();
        tradingSession = appInstance.getCurrentSession();
        TickerChart registeredChart;
        xychartrenderer.setShowCustomTextGrid(false);

        registeredChart = new TickerChart(chartAlert, quote, xychartrenderer, chartStudies, chartPeriod, procs,
                tradingSession, chartDefinition, view, wallpaperChart, appInstance.getBaseContext());
        // Its data counts as loaded, as a chart's is when entitled; TickerWidget renders the thumbnail itself through renderBitmap.
        registeredChart.setDataLoaded(true);
        registeredChart.setWatermarkPosition(ChartWatermarkPosition.NONE);
        return registeredChart;
    }

    @Override
    public void buildTitle(SpannableStringBuilder strBuilder, double yValue, long xValue) {

    }

    @Override
    public void connect() {

        // The superclass connects first, so the listener always sees a chart that has already
        // connected.
        super.connect();
        if (onReadyListener != null) {
            // The listener fires on every call to connect, not only on the first.
            onReadyListener.onReady();
        }
    }

    /**
     * Only one listener is held, so a second call replaces the first.
     */
    public void setOnReadyListener(OnChartReadyListener listener) {
        this.onReadyListener = listener;
    }


    public interface OnChartReadyListener {
        void onReady();
    }


}

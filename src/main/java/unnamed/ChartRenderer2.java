/*
 * Abstract holder of chart settings: the value range, margin, tick and grid counts, label size and
 * spacing, zoom and pan flags, and the IndicatorValue arrays for the main and x series. Nothing
 * here draws; callers set fields and read them back through getters. The only link between members
 * is that setSeries fills an unset xSeries from the first main series, so setXSeries called
 * afterwards replaces that default.
 */
package unnamed;

import android.graphics.Paint;

import org.achartengine.renderer.BasicStroke;

public abstract class ChartRenderer2
{
    public int startValue;
    public int endValue;
    public int margin;
    public int tickCount;
    public IndicatorValue[] series;
    public IndicatorValue[] xSeries;
    public int labelSize;
    public int gridSteps;
    public boolean zoomEnabled;
    public boolean panEnabled;
    public float labelSpacing;
    public int[] seriesIndices;
    
    /**
     * maxSamples, barWidth and pointRadius have no setters, so these initial values hold unless
     * the public fields are written directly.
     */
    public int maxSamples = 100;
    public float barWidth = 10;
    public double scale;
    public Paint.Align textAlign;
    public float pointRadius = 5;
    public boolean clipped;
    public int offset;
    public int defaultIndex;
    public double barSpacing;
    public boolean fitToScreen;

    
    /**
     * Besides these defaults, numeric fields without initializers start at 0, booleans at false
     * and the series arrays at null.
     */
    public ChartRenderer2() {
        textAlign = Paint.Align.CENTER;
        seriesIndices = new int[] { 0 };
        defaultIndex = -1;
        barSpacing = 6.0;
        fitToScreen = false;
    }

    public void setEndValue(final int endValue) {
        this.endValue = endValue;
    }

    public void setXSeries(final IndicatorValue[] xSeries) {
        this.xSeries = xSeries;
    }

    public void setLabelSpacing(final float labelSpacing) {
        this.labelSpacing = labelSpacing;
    }

    public void setSeriesIndices(final int[] seriesIndices) {
        this.seriesIndices = seriesIndices;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public IndicatorValue[] getSeries() {
        return series;
    }

    /**
     * Returns the color of the first x-series element, so xSeries must hold at least one element
     * first, either from setXSeries or from the default that setSeries fills in.
     */
    public int getFirstSeriesId() {
        return xSeries[0].getColor();
    }

    /**
     * Always returns null; no stroke is configured at this level.
     */
    public BasicStroke getStroke() {
        return null;
    }

    public int getLabelSize() {
        return labelSize;
    }

    public int getTickCount() {
        return tickCount;
    }

    public int getMargin() {
        return margin;
    }

    public int getGridSteps() {
        return gridSteps;
    }

    public int getStartValue() {
        return startValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public IndicatorValue[] getXSeries() {
        return xSeries;
    }

    public float getLabelSpacing() {
        return labelSpacing;
    }

    public int[] getSeriesIndices() {
        return seriesIndices;
    }

    public boolean isFitToScreen() {
        return fitToScreen;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public boolean isPanEnabled() {
        return panEnabled;
    }

    /**
     * series is assigned before the fallback runs, so a null or empty array is stored and then
     * throws on series[0] if xSeries is still null.
     */
    public void setSeries(final IndicatorValue[] series) {
        this.series = series;
        if (xSeries == null) {
            xSeries = new IndicatorValue[] { series[0] };
        }
    }

    public void setFitToScreen(final boolean fitToScreen) {
        this.fitToScreen = fitToScreen;
    }

    public void setLabelSize(final int labelSize) {
        this.labelSize = labelSize;
    }

    public void setBarSpacing(final double barSpacing) {
        this.barSpacing = barSpacing;
    }

    public void setTickCount(final int tickCount) {
        this.tickCount = tickCount;
    }

    public void setMargin(final int margin) {
        this.margin = margin;
    }

    public void setZoomEnabled(final boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setPanEnabled(final boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public void setGridSteps(final int gridSteps) {
        this.gridSteps = gridSteps;
    }

    public void setStartValue(final int startValue) {
        this.startValue = startValue;
    }
}

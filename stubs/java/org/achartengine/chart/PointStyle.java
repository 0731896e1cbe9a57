/* Replacement for org.achartengine.chart.PointStyle (AChartEngine, not served): the style that the app sets on point series. */
package org.achartengine.chart;

public enum PointStyle {
    POINT("point");

    private final String name;

    PointStyle(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

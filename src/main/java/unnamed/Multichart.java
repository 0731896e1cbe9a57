package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved multichart as MultiChartParser reads it: the layout id, the border width and the chart
 * views in document order.
 */
public class Multichart {
    public String id;
    public int borderWidth;
    public final List chartViews = new ArrayList();

    public void setId(String id) {
        this.id = id;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void addChartView(ChartItemSettings view) {
        chartViews.add(view);
    }

    public List getChartViews() {
        return chartViews;
    }
}

package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The panels a chart offers (TradingChartView.updatePanels sets them from the data range); while
 * locked they are kept as they are.
 */
public class ChartPanelModel {
    public List panels = new ArrayList();
    public boolean locked;

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public List getPanels() {
        return this.panels;
    }

    public void setPanels(List panels) {
        this.panels = panels == null ? new ArrayList() : panels;
    }
}

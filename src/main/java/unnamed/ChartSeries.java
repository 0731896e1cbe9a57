/*
 * Extends the base series with a label, an enabled flag that starts off and a lazily created list
 * of integer indices, and exports the inherited values as an array of weights.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries extends BaseSeries {
    public String label;
    /**
     * Stays null until addIndex or ensureIndices runs, so getIndices can return null.
     */
    public List indices;
    public boolean enabled = false;

    public ChartSeries(MarketDataManager marketDataManager, Sized iListenerInfo) {
        super(marketDataManager, iListenerInfo);
    }

    public void addIndex(Integer num) {
        if (this.indices == null) {
            this.indices = new ArrayList();
        }
        this.indices.add(num);
    }

    /**
     * Each inherited value must be a WeightedKeySet; their weights are copied in list order, so
     * three values give a three-element array.
     */
    public double[] getValueArray() {
        double[] dArr = new double[this.values.size()];
        for (int i = 0; i < this.values.size(); i++) {
            dArr[i] = ((WeightedKeySet) this.values.get(i)).getWeight();
        }
        return dArr;
    }

    public List getIndices() {
        return this.indices;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void ensureIndices() {
        if (this.indices == null) {
            this.indices = new ArrayList();
        }
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public void setLabel(String str) {
        this.label = str;
    }
}

/*
 * Process-wide singleton holding a list of ChartSeriesState entries and a few numeric settings.
 * getInstance creates it lazily under the class lock. The list methods lock the instance, while
 * the getters and applySettings take no lock. Both lookups walk the list in insertion order and
 * return the first non-null result of each entry's own search, or null if none matches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChartStateRegistry {
    public static ChartStateRegistry instance;
    public boolean loaded = false;
    public List alerts = new ArrayList();
    public boolean enabled;
    public int mode;
    /**
     * These defaults hold until applySettings runs, and applySettings does not touch limit, step
     * or maxValue.
     */
    public int interval = 300;
    public short limit = (short) 1000;
    public int threshold = 1000;
    public int maxValue = Integer.MAX_VALUE;
    public short step = (short) 1000;
    public static synchronized ChartStateRegistry getInstance() {
        if (instance == null) {
            instance = new ChartStateRegistry();
        }
        return instance;
    }
    /**
     * Removes the first entry equal to the new one, if there is one, then appends the new one, so
     * a re-added entry moves to the end of the list.
     */
    public synchronized void addAlert(ChartSeriesState alert) {
        Iterator it = this.alerts.iterator();
        ChartSeriesState existing = null;
        while (it.hasNext()) {
            ChartSeriesState next = (ChartSeriesState) it.next();
            if (next.equals(alert)) {
                existing = alert;
                break;
            }
        }
        if (existing != null) {
            this.alerts.remove(existing);
        }
        this.alerts.add(alert);
    }
    public synchronized ChartSeriesState findAlertById(int id) {
        Iterator it = this.alerts.iterator();
        while (it.hasNext()) {
            ChartSeriesState rule = ((ChartSeriesState) it.next()).findByIdContaining(id);
            if (rule != null) {
                return rule;
            }
        }
        return null;
    }
    public int getMode() {
        return this.mode;
    }
    public short getLimit() {
            return this.limit;
    }
    public int getMaxValue() {
        return this.maxValue;
    }
    public int getThreshold() {
        return this.threshold;
    }
    public int getInterval() {
        return this.interval;
    }
    public synchronized ChartSeriesState findAlertByName(String name) {
        Iterator it = this.alerts.iterator();
        while (it.hasNext()) {
            ChartSeriesState rule = ((ChartSeriesState) it.next()).findByInstrument(name);
            if (rule != null) {
                return rule;
            }
        }
        return null;
    }

    public short getStep() {
        return this.step;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Removal goes by equals and drops only the first match.
     */
    public synchronized void removeAlert(ChartSeriesState alert) {
        this.alerts.remove(alert);
    }

    /**
     * A null argument is ignored and loaded keeps its old value. Otherwise first maps to interval,
     * second to mode, third to threshold and the flag to enabled.
     */
    public void applySettings(IntervalConfig settings) {
        if (settings != null) {
            this.loaded = true;
            this.threshold = settings.getThird();
            this.mode = settings.getSecond();
            this.interval = settings.getFirst();
            this.enabled = settings.getFlag();
        }
    }
}

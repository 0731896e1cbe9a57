/*
 * Represents one consumer's interest in a ChartData and registers or unregisters itself with it.
 * Each interest gets its own boxed id from the shared MarketDataInterest.ID_COUNTER, and equality
 * and hashing use only that id. Two interests on the same chart data therefore stay distinct. The
 * atomic flags registered and closed let register and close be called in either order or at the
 * same time. registerInterest runs at most once, and a close that lands at any point of register
 * is followed by an unregisterInterest.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartDataListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class ChartInterest implements MarketDataInterest {
    
    public final ChartData chartData;
    public final Long id;
    /**
     * Cached from id, so hashCode stays consistent with equals, which also compares only id.
     */
    public final int idHash;
    /**
     * Handed to chartData.ensureInterestPoints in register, before the interest is added.
     */
    public int interestPoints;
    
    
    public boolean visible;
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public final AtomicBoolean registered = new AtomicBoolean(false);
	public final ChartDataListener chartSettings;
    
    
    
    @Override
    public boolean isVisible() {
        return visible;
    }
     
    public final ChartData getChartData() {
        return chartData;
    }
    
    public final ChartDataListener getListener() {
		return chartSettings;
	}
 
	@Override
	public void close() {            
        // The compareAndSet lets only the first close act; later calls do nothing.
        if (closed.compareAndSet(false, true)) {
            // Unregisters only if register has already claimed its flag. If it has not, register
            // will see closed and skip registration.
            if (registered.get()) {
                chartData.unregisterInterest(this);
            }
        }
    }
    public boolean isRegistered() {
        return registered.get();
    }
    
    public ChartInterest(ChartData chartData, int interestPoints, ChartDataListener chartSettings, boolean visible) {
        this.visible = visible;
        this.id = LongCache.boxLong(MarketDataInterest.ID_COUNTER.incrementAndGet());
        this.idHash = id.hashCode();
        this.chartData = chartData;
		this.chartSettings = chartSettings;
        this.interestPoints = interestPoints;
    }
    
    public void register() {
        // The compareAndSet runs the body at most once, however often register is called.
        if (registered.compareAndSet(false, true)) {
            if (closed.get()) { //unregister/close might have been called before we register it ...
                return;
            }
            // The points are requested before registerInterest, so they are in place by the time
            // the interest is added.
            chartData.ensureInterestPoints(interestPoints);
            chartData.registerInterest(this);
            if (closed.get()) {
                // close may have run before the registration reached the tracker
                chartData.unregisterInterest(this);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ChartInterest other = (ChartInterest) obj;
        return this.id.equals(other.id);
    }
	
	@Override
    public final Long getId() {
        return id;
    }

	@Override
    public int hashCode() {
        return idHash;
    }
    
    @Override
    public String toString() {
        return "ChartInterest [id=" + id + ", chartData=" + chartData + "]";
    }

}

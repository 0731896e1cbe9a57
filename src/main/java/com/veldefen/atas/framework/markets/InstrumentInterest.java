/*
 * Represents one client's interest in an instrument and hands out chart data and chart windows for
 * it. Each interest takes a unique id from a shared counter, and equality and hashing use only
 * that id. register and close each act at most once through atomic flags. Together they add and
 * remove this interest in the instrument's tracker count, which opens and closes the price
 * subscription.
 */
package com.veldefen.atas.framework.markets;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ChartInterest;
import unnamed.ChartWindow;
import unnamed.ChartWindowSubscription;
import unnamed.InterestListener;
import unnamed.LongCache;
import unnamed.MarketDataInterest;

/**
 * Handle of an interest in the market data of an instrument; registering it keeps the instrument data open.
 */
public class InstrumentInterest implements MarketDataInterest {

	/**
	 * Set once by the first close.
	 */
	public final AtomicBoolean closed = new AtomicBoolean(false);

	/**
	 * Set once by the first register.
	 */
	public final AtomicBoolean registered = new AtomicBoolean(false);

	public final Long id;

	/**
	 * Hash of id, kept so it matches equals.
	 */
	public final int hash;

	public final InstrumentData instrumentData;


	public InstrumentInterest(final InstrumentData instrumentData, final InterestListener listener) {
		this.id = LongCache.boxLong(MarketDataInterest.ID_COUNTER.incrementAndGet());
		this.hash = id.hashCode();
		this.instrumentData = instrumentData;
		// the listener is not kept
	}

	@Override
	public boolean isDetached() {
		return false;
	}

	@Override
	public void close() {
		// Unregisters only after a registration; closing before register just marks the interest
		// closed, and register then does nothing.
		if (closed.compareAndSet(false, true) && registered.get() == true) {
			instrumentData.unregisterInterest(this);
		}
	}

	public ChartWindowSubscription createDataWindow(final int timescale, final ChartWindow windowRequest, final ChartDataListener dataListener)
			throws MarketDataException {

		// Always passes false for useMaxBarsCount.
		final ChartWindowSubscription result = newDataWindow(timescale, windowRequest, dataListener, false);

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		InstrumentInterest other = (InstrumentInterest) obj;
		 return id.equals(other.id);
	}

	public final ChartInterest loadChartDataSync(final int timescale, final int providerBarsCount, final ChartDataListener dataListener,
			final boolean useMaxBarsCount) {
		final ChartInterest result =  createChartData(timescale, providerBarsCount, dataListener, useMaxBarsCount);

		// Registering the ChartInterest is what separates the Sync variants from loadChartData.
		result.register();

		return result;

	}

	public final ChartInterest createChartData(final int timescale, final int providerBarsCount, final ChartDataListener dataListener,
			final boolean useMaxBarsCount) {
		try {
			// getNode creates a missing node, which raises the instrument's interest count.
			final ChartData chartData = instrumentData.getNode(timescale);

			if (chartData == null) {
				throw new MarketDataException(
						"Chart data not available for instrument [" + instrumentData.getSymbol() + "] on provider [" + instrumentData.getProvider().getProviderName() + "]");
			}

			return new ChartInterest(chartData, providerBarsCount, dataListener, useMaxBarsCount);
		} catch (final Throwable t) {
			// the exception is rethrown without being declared
			throw sneakyThrow(t);
		}
	}
	

	
	@Override
	public final Long getId() {
		return id;
	}

	public final InterestListener getListener() {
		return null;
	}

	@Override
	public int hashCode() {
		return hash;
	}

	public void register() {
		// Runs at most once and is skipped if the interest is already closed.
		if (registered.compareAndSet(false, true) && !closed.get()) {
			instrumentData.registerInterest(this);
			if (closed.get()) {
				// close may have run before the registration reached the tracker
				instrumentData.unregisterInterest(this);
			}
		}
	}

	public final ChartWindowSubscription newDataWindow(final int timescale, final ChartWindow windowRequest, final ChartDataListener dataListener,
			final boolean useMaxBarsCount) throws MarketDataException {
		final ChartWindowDataHandler window = instrumentData.createWindow(timescale, windowRequest);

		if (window == null) {
			throw new MarketDataException(
					"Unable to create a new chart data window for instrument [" + instrumentData.getSymbol() + "] on provider [" + instrumentData.getProvider().getProviderName() + "]");
		}
		final ChartWindowSubscription result = new ChartWindowSubscription(window, dataListener, useMaxBarsCount);

		return result;
	}

	public ChartInterest loadChartData(final int timescale, final int providerBarsCount) {

		final ChartInterest result = createChartData(timescale, providerBarsCount, null, false);

		return result;

	}
	
	public ChartInterest loadChartDataWith(final int timescale, final int providerBarsCount, final ChartDataListener.ChartDataEventListener dataEventListener) {

		final ChartInterest result = createChartData(timescale, providerBarsCount, dataEventListener, false);

		return result;

	}

	public ChartInterest loadChartDataSyncWith(final int timescale, final int providerBarsCount, final ChartDataListener.ChartDataEventListener dataEventListener) {

		return loadChartDataSync(timescale, providerBarsCount, dataEventListener, false);

	}

	public ChartInterest loadDefaultChartData(final int timescale) {

		// Asks for one provider bar and registers the result.
		return loadChartDataSync(timescale, 1, null, false);

	}
	
	@Override
	public String toString() {
		return "InstrumentInterest [id=" + id + ", instrumentData=" + instrumentData + "]";
	}

	/**
	 * The cast to T is erased, so the throwable is rethrown unchanged, checked types included. The
	 * return type only lets callers write throw sneakyThrow(t); it never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}

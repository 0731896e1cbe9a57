/*
 * Builds an overlay instrument's series as a background task. runInBackground calls buildSeries on
 * the held instrument with the request, flags, series definition and limit given at construction,
 * then returns that same instrument. A cancelled task goes through handleError to the subclass's
 * onError.
 */
package unnamed;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

/**
 * Builds the series of an overlay instrument in the background.
 */
public abstract class OverlayInstrumentTask extends AbstractAsyncTask {

	public final ChartSeriesDefinition marketData;
	public final StudyListener request;
	public final int flags;
	public final Integer limit;

	public final ChartSeriesBase instrument;

	public OverlayInstrumentTask(final ChartSeriesBase instrument, final StudyListener request, final int flags,
			final ChartSeriesDefinition marketData, final Integer limit) {
		this.instrument = instrument;
		this.marketData = marketData;
		this.request = request;
		this.flags = flags;
		this.limit = limit;
	}

	@Override
	public final String getLogTag() {
		return "Exception while opening an overlay instrument.";
	}

	@Override
	public void onCancelled(final Exception e, final Object param) {
		handleError(e, (ChartSeriesBase) param);
	}

	@Override
	public final ChartSeriesBase runInBackground(final Startable context) throws MarketDataException {
		instrument.buildSeries(request, flags, marketData, limit);
		return instrument;
	}

	public abstract void onError(Exception e, ChartSeriesBase instrument);

	/**
	 * Ignores its instrument argument and always passes the task's own instrument to onError, so
	 * subclasses see the instrument given to the constructor, whatever param onCancelled received.
	 */
	public final void handleError(final Exception e, final ChartSeriesBase instrument) {
		onError(e, this.instrument);
	}

}

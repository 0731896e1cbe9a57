/*
 * Runs the building of an overlay series as an asynchronous task. runInBackground calls
 * buildInterestSeries on the stored instrument with the stored listener, mode, options and request
 * id, then returns that same instrument. On cancellation, the result is cast and handed through
 * notifyFailure to the subclass's onFailure.
 */
package unnamed;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.utils.AbstractAsyncTask;

public abstract class OverlayInstrumentTask2 extends AbstractAsyncTask {
    public final ChartSeriesBase instrument;
    public final StudyListener instrumentRef;
    public final ChartSeriesDefinition options;
    public final int mode;
    public final Integer requestId;

    public OverlayInstrumentTask2(final ChartSeriesBase instrument, final StudyListener instrumentRef, final int mode, final ChartSeriesDefinition options, final Integer requestId) {
        this.instrument = instrument;
        this.options = options;
        this.instrumentRef = instrumentRef;
        this.mode = mode;
        this.requestId = requestId;
    }

    @Override
    public final String getLogTag() {
        return "Exception while opening an overlay instrument.";
    }

    @Override
    public void onCancelled(final Exception e, final Object result) {
        // A null result casts without error; a result of any other type would throw here.
        final ChartSeriesBase result2 = (ChartSeriesBase) result;
        notifyFailure(e, result2);
    }

    @Override
    public final ChartSeriesBase runInBackground(final Startable callback) throws MarketDataException {
        // A MarketDataException from the build propagates out of the task.
        instrument.buildInterestSeries(instrumentRef, mode, options, requestId);
        return instrument;
    }

    public abstract void onFailure(final Exception e, final ChartSeriesBase result2);

    public final void notifyFailure(final Exception e, final ChartSeriesBase result2) {
        // Passes the instrument given to the constructor, not result2, so onFailure receives the
        // same series that was built.
        onFailure(e, instrument);
    }
}

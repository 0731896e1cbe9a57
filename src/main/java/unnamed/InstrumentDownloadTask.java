/*
 * Runs the repository's blocking instrument fetch in the background and passes the error,
 * repository and list to the subclass through deliverResult.
 */
package unnamed;

import com.veldefen.utils.AbstractAsyncTask;

import java.util.List;

public abstract class InstrumentDownloadTask extends AbstractAsyncTask {

    public final AccountTradingSession repository;

    public InstrumentDownloadTask(AccountTradingSession repository) {
        this.repository = repository;
    }

    @Override
    public final String getLogTag() {
        return "Exception while downloading the trading instruments.";
    }

    /**
     * A cancelled run reports through the same callback, with the result cast to a List.
     */
    @Override
    public void onCancelled(Exception err, Object result) {
        deliverResult(err, (List) result);
    }

    @Override
    public final List runInBackground(Startable starter) throws InterruptedException {
        return repository.getInstrumentsBlocking();
    }

    public abstract void onInstrumentsDownloaded(Exception err, AccountTradingSession repository, List result);

    public final void deliverResult(Exception err, List result) {
        onInstrumentsDownloaded(err, repository, result);
    }

}

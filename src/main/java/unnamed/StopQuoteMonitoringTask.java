/*
 * Worker that detaches one handler from the quote monitors of a set of symbols. A monitor is
 * dropped when removeHandler returns 0, and its flag is cleared through the listener. The listener
 * is reset once if anything was dropped.
 */
package unnamed;

import android.os.Handler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StopQuoteMonitoringTask extends StoppableWorker {
    public final Handler handler;
    public final Set<String> symbols;
    public final ValueLookup listener;
    public final QuoteRegistry quoteMonitors;


    public StopQuoteMonitoringTask(Handler handler, Set<String> symbols, QuoteRegistry monitors, ValueLookup listener) {

        this.handler = handler;
        this.symbols = symbols;
        this.quoteMonitors = monitors;
        this.listener = listener;
    }

    @Override
    public final void execute2() {

        try {
            boolean finished = false;
            // The scan and removals run under the monitors' lock; keys are collected first and
            // removed after the loop, so removals found before isRunning stops the scan are still
            // applied.
            synchronized (quoteMonitors) {
                Iterator<String> it;
                Set<String> removeSet = new HashSet<>();
                for (it = symbols.iterator(); it.hasNext(); ) {
                    if (!isRunning())
                        break;

                    String code = it.next();
                    MonitorEntry entry = quoteMonitors.getEntry(code);

                    if (entry != null && entry.removeHandler(handler) == 0) {
                        this.listener.setFlag(entry.getId(), false);
                        removeSet.add(code);
                        finished = true;
                    }
                }
                for (String s : removeSet)
                    this.quoteMonitors.removeByKey(s);
            }
            // reset runs outside the lock, and only when some monitor was dropped.
            if (finished)
                this.listener.reset();
        } catch (Exception ex) {
            AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while stop monitoring the quotes.", ex);
        }
    }
}

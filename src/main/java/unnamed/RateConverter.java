/*
 * Keeps a map of conversion rates, keyed by the currency left after removing USD from a workspace
 * symbol, and reports every change through onRatesUpdated. loadRates seeds each such currency with
 * rate 1. scheduleRateUpdate then picks the USD pairs a currency pair needs and, on a Timer,
 * subscribes to their quotes through the StudyEngine, storing each incoming rate and its
 * timestamp. loadRates must run first, because scheduling is skipped while rates is null.
 */
package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class RateConverter {

    public final StudyEngine quoteClient;
    public Workspace workspace;
    public HashMap rates;
    public Timer timer;
    /**
     * Maps a currency name to its last quote timestamp; only quote callbacks write it, and
     * subscribers receive copies.
     */
    public volatile Map timestamps = new HashMap();

    public RateConverter(StudyEngine quoteClient, Workspace workspace) {
        this.quoteClient = quoteClient;
        this.workspace = workspace;
        // The timer is created here, and scheduleRateUpdate creates a new one after stopTimer has
        // cleared it.
        this.timer = new Timer("RatesTimer");
    }

    // Field 17 of a quote message holds the update timestamp.
    public static String readString(ShortCodeMessage message) {
        return message.getName((short) 17);
    }

    /**
     * Quote callbacks pass copies of rates and timestamps, while loadRates passes its seed map
     * with null timestamps; the second argument is null at every call in this class.
     */
    public abstract void onRatesUpdated(Map rates, String xxxYY, Map timestamps);

    public final void loadRates() {
        if (workspace != null) {
            String name;
            Map rates = new HashMap();

            WorkspaceList entries = workspace.getEntries().getList();
            for (int i = 0; i < entries.getSize(); i++) {
                WorkspaceInstrument entry = (WorkspaceInstrument) entries.get(i);
                // Example: EURUSD gives key EUR and USDJPY gives JPY, each with rate 1; replace
                // removes every USD, and a symbol that is only USD leaves an empty name, which is
                // skipped.
                if (entry.getSymbol().contains("USD")) {
                    name = entry.getSymbol().replace("USD", "");
                    if (!name.isEmpty()) {
                        rates.put(name, (double) 1);
                    }
                }
            }

            // Derived instruments are scanned the same way, and a currency found in both lists
            // still has rate 1.
            WorkspaceList derivedList = workspace.getEntries().getDerivedList();
            for (int i = 0; i < derivedList.getSize(); i++) {
                WorkspaceInstrument entry = (WorkspaceInstrument) derivedList.get(i);
                if (entry.getSymbol().contains("USD")) {
                    name = entry.getSymbol().replace("USD", "");
                    if (!name.isEmpty()) {
                        rates.put(name, (double) 1);
                    }
                }
            }

            // The field gets its own copy, so quote updates written to it later do not change the
            // map passed just below.
            this.rates = new HashMap(rates);
            onRatesUpdated(rates, null, null);
        }
    }

    public void scheduleRateUpdate(String baseCurrency, String counterCurrency) {
        final List items = new ArrayList();

        // Equal currencies need no conversion: items stays empty, yet the timer task is still
        // scheduled once rates is loaded.
        if (!baseCurrency.equals(counterCurrency)) {
            // With USD as base, for example USD/JPY, the USDJPY quote is stored for JPY as it
            // arrives.
            if ("USD".equals(baseCurrency)) {
                WorkspaceInstrument instrument = workspace.getEntries().findInstrument(baseCurrency + counterCurrency);
                items.add(new WorkspaceItem(instrument, counterCurrency));
            } else if ("USD".equals(counterCurrency)) {
                // For EUR/USD the item is marked selected, so the EURUSD quote is stored inverted;
                // for example, 1.25 becomes 0.8.
                WorkspaceInstrument instrument = workspace.getEntries().findInstrument(baseCurrency + counterCurrency);
                WorkspaceItem item = new WorkspaceItem(instrument, baseCurrency);
                item.setSelected(true);
                items.add(item);
            } else {
                // Cross rates are resolved through their USD pairs.
                WorkspaceInstrument instrument = workspace.getEntries().findInstrument(baseCurrency + "USD");
                // The XXXUSD pair is preferred and stored inverted; otherwise USDXXX is stored as
                // quoted, and if that is also absent the task skips the item.
                if (instrument != null) {
                    WorkspaceItem item = new WorkspaceItem(instrument, baseCurrency);
                    item.setSelected(true);
                    items.add(item);
                } else {
                    instrument = workspace.getEntries().findInstrument("USD" + baseCurrency);
                    items.add(new WorkspaceItem(instrument, baseCurrency));
                }

                // The counter currency is resolved by the same rule.
                instrument = workspace.getEntries().findInstrument(counterCurrency + "USD");
                if (instrument != null) {
                    WorkspaceItem item = new WorkspaceItem(instrument, counterCurrency);
                    item.setSelected(true);
                    items.add(item);
                } else {
                    instrument = workspace.getEntries().findInstrument("USD" + counterCurrency);
                    items.add(new WorkspaceItem(instrument, counterCurrency));
                }
            }
        }


        if (rates != null) {
            if (timer == null) {
                timer = new Timer("RatesTimer");
            }

            // The task first runs after 1 second and then every 100 seconds, subscribing each
            // resolved item again on every run.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (int i = 0; i < items.size(); i++) {
                        final WorkspaceItem wi = (WorkspaceItem) items.get(i);
                        WorkspaceInstrument instrument = wi.getWorkspace();
                        if (instrument != null) {
                            final String symbol = instrument.getFullKey();
                            quoteClient.requestWithPriceHandler(symbol, new PriceUpdateListener() {
                                @Override
                                public void onByteReceived(int code, byte mess) {
                                    // A byte callback changes no values and only publishes fresh
                                    // copies of the current maps.
                                    onRatesUpdated(new HashMap(rates), null, new HashMap(timestamps));
                                }

                                @Override
                                public void onOrderUpdate(ShortCodeMessage message, int retCode) {
                                    String rate = message.getName((short) 10);
                                    // Field 10 is parsed as the rate, and selected items store its
                                    // inverse.
                                    rates.put(wi.getName(), wi.isSelected() ? 1 / Double.parseDouble(rate) : Double.parseDouble(rate));

                                    String timestamp = readString(message);
                                    // Long.valueOf throws on a missing or non-numeric timestamp;
                                    // in that case the rate above is already stored but this
                                    // update is not published.
                                    timestamps.put(wi.getName(), Long.valueOf(timestamp));

                                    onRatesUpdated(new HashMap(rates), null, new HashMap(timestamps));
                                }
                            });
                        }
                    }
                    quoteClient.flush();
                }
            }, 1000, 100000);

            // flush is called right after scheduling and again at the end of each task run.
            quoteClient.flush();
        }
    }

    /**
     * Cancelling drops all scheduled tasks; the next scheduleRateUpdate creates a fresh timer.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

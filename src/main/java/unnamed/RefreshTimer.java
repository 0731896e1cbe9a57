package unnamed;

import com.veldefen.trade.apibridge.VeldeFenTradingBridge;

/**
 * Recomputes the open profit/loss of the bridge's account after price updates, at most once per
 * period: notifyPriceUpdate marks a refresh as due, and the timer thread runs it on its next tick.
 */
public class RefreshTimer extends Thread {
    public final long periodMillis;
    public final VeldeFenTradingBridge bridge;
    public volatile boolean running = true;
    public volatile boolean priceUpdated = false;

    public RefreshTimer(long periodMillis, VeldeFenTradingBridge bridge) {
        super("Trading refresh timer");
        setDaemon(true);
        this.periodMillis = periodMillis;
        this.bridge = bridge;
    }

    public void notifyPriceUpdate() {
        priceUpdated = true;
    }

    public void shutdown() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(periodMillis);
            } catch (InterruptedException e) {
                continue;
            }
            if (priceUpdated) {
                priceUpdated = false;
                bridge.refreshOpenProfitLoss();
            }
        }
    }
}

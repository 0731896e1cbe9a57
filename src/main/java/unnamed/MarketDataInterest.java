package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A registered interest in market data (an instrument, a chart, a study, a provider). Registering
 * one with an InterestTracker keeps the tracked node open; close() unregisters it. Ids come from
 * one shared sequence. A detached interest is told about the node but does not count towards
 * keeping it open.
 */
public interface MarketDataInterest {

    AtomicLong ID_COUNTER = new AtomicLong();

    Long getId();

    void close();

    /**
     * A persistent interest outlives its holder; by default an interest is not persistent.
     */
    default boolean isPersistent() {
        return false;
    }

    /**
     * Whether the interest streams live updates; by default it does not.
     */
    default boolean isStreaming() {
        return false;
    }

    /**
     * Whether the holder shows the data (a chart on screen); by default it does not.
     */
    default boolean isVisible() {
        return false;
    }

    /**
     * By default an interest is detached exactly when it is persistent.
     */
    default boolean isDetached() {
        return isPersistent();
    }
}

/*
 * Callback interface through which trade log events are delivered to onLogEvent.
 */
package unnamed;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;

import java.util.EventListener;

/**
 * Trade log events
 */
public interface LogEventListener extends EventListener {

    void onLogEvent(LogEvent e);

}

package unnamed;

import android.os.Handler;

import java.util.List;

/**
 * Subscribes quotes on a session's quote feed (its QuoteMonitorManager, the stream handler the
 * full-quote screens' dispatcher also uses), with the fields of a workspace; the feed's answers
 * go to the given handler.
 */
public class QuoteSubscriber {
    public final QuoteMonitorManager feed;
    public final Handler handler;

    public QuoteSubscriber(QuoteMonitorManager feed, Handler handler) {
        this.feed = feed;
        this.handler = handler;
    }

    /**
     * Streaming subscribes through the feed's own data source, otherwise through the session's
     * global state, as AsyncRequestDispatcher.setRequest does.
     */
    public void subscribe(List quotes, WorkspaceDTO fields, boolean streaming) {
        if (streaming) {
            feed.requestWorkspaceData(handler, fields, quotes);
        } else {
            feed.requestWorkspaces(handler, fields, quotes);
        }
    }
}

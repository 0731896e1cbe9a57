package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscribes a quote before its full-quote screen opens, so the screen finds it streaming. The
 * fields are those of the workspace the quote is shown in.
 */
public final class QuoteSubscriptions {

    private QuoteSubscriptions() {
    }

    public static void subscribe(Quote2 quote, boolean streaming, WorkspaceDTO fields, QuoteSubscriber subscriber) {
        List quotes = new ArrayList();
        quotes.add(quote);
        subscriber.subscribe(quotes, fields, streaming);
    }
}

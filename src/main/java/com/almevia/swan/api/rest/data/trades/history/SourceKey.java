/*
 * Maps one-based numeric codes to the enum constants; fromOrdinal returns null for a null code or
 * for a code with no constant.
 */
package com.almevia.swan.api.rest.data.trades.history;

import com.almevia.swan.api.rest.data.LedgerProcessType;

import java.util.HashMap;
import java.util.Map;

public enum SourceKey {
    USER,
    LINKED_LIMIT_ORDER,
    LINKED_STOP_ORDER,
    ORDER,
    AUTO_CLOSEOUT,
    MARKET_EXPIRY,
    POST_TRADE;

    public static final Map
            byOrdinal = new HashMap(LedgerProcessType.values().length);

    public static SourceKey fromOrdinal(final Long ordinal) {
        return ordinal == null ? null : (SourceKey) byOrdinal.get(ordinal.intValue());
    }

    static {
        // Keys are the ordinal plus one, so code 1 finds USER and code 7 finds POST_TRADE, while
        // code 0 finds nothing.
        for (final SourceKey e : values())
            byOrdinal.put(e.ordinal() + 1, e);
    }

}

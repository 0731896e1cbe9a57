package com.pridaria.fix.pretrade;

import static org.junit.Assert.assertNull;

import com.pridaria.messaging.util.UniversalMessageFactory;

import org.junit.Test;

/** The quote cancel (35=Z) as the message that goes out. */
public class QuoteCancelTest {

    @Test
    public void perSymbolCancelWithoutInstrumentGivesNoMessage() {
        QuoteCancel cancel = new QuoteCancel();
        cancel.setQuoteCancelType(QuoteCancel.CANCEL_SYMBOL_TYPE);
        cancel.setQuoteID("Q-1");

        // no message rather than one without its cancel type and quote id
        assertNull(cancel.toMessage("SID-1", new UniversalMessageFactory()));
    }
}

package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import org.junit.Test;

/**
 * A quote-list row: a name starting with ";--" is a comment line, any other name a quote; a row
 * needs its instrument, and the detached form (by code only) has none.
 */
public class Quote2Test {

    private static final Sized IDS = () -> 7;

    @Test
    public void commentLinesAreToldApartFromQuotes() {
        assertTrue(new Quote2(new WorkspaceInstrument(";-- Majors", IDS)).isComment());
        assertFalse(new Quote2(new WorkspaceInstrument("EUR/USD", IDS)).isComment());
        assertFalse(new Quote2(new WorkspaceInstrument(" ", IDS)).isComment());
    }

    @Test(expected = NullPointerException.class)
    public void aRowWithoutInstrumentIsRefused() {
        new Quote2((WorkspaceInstrument) null);
    }

    @Test
    public void theCodeOnlyFormIsDetached() {
        assertTrue(new Quote2(42).isDetached());
        assertFalse(new Quote2(new WorkspaceInstrument("EUR/USD", IDS)).isDetached());
    }
}

/*
 * Parses the shipped asset config/freeUserConfigFile.xml with WorkspaceConfigParser and checks the
 * resulting TradingState: the default tab names, the workspace lists and their first instrument. A
 * second test writes the parsed state back out with ConfigSerializer and parses it again. A change
 * to either the parser or the serializer that loses an empty alert listener therefore fails here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user configuration the app ships for a sign-in whose own configuration cannot be downloaded
 * (ConfigLoader.syncConfig opens it through UserConfigStorage.openAssetConfig) reads, through the app's workspace parser,
 * as quote lists of instruments in the tab order.
 */
@RunWith(RobolectricTestRunner.class)
public class FallbackUserConfigTest {

    @Test
    public void shippedUserConfigHoldsQuoteListsInTabOrder() throws Exception {
        TradingState state;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("config/freeUserConfigFile.xml")) {
            state = new WorkspaceConfigParser(() -> 0, new ShortMapFiller(), null).parse(in);
        }
        // getTradeInfo holds the workspace lists in tab order, and the first one is the FX quote
        // list.
        List<WorkspaceDTO> lists = state.getTradeInfo().getItems();
        WorkspaceDTO first = lists.get(0);
        // The items of a quote list are WorkspaceInstrument entries, so the cast fails if the
        // first item is of another kind.
        WorkspaceInstrument quote = (WorkspaceInstrument) first.getItems().get(0);

        assertEquals("FX|IDX|NASDAQ|CRYPTO|News|Calendar|Alert Manager|Dashboard|Research|Trade|Positions|Accounts|Payments|Help|Signals|Brokers|Account|Markets|Tutorials|Settings|Sign Out", String.join("|", state.getPreferences().getDefaults()));
        assertEquals(5, lists.size()); // four quote lists, then the trade board "My board" (type 6)
        assertEquals(6, lists.get(4).getIndex());
        assertEquals("FX", first.getCode());
        assertEquals("EURUSD", quote.getSymbol());
        assertEquals("FX", quote.getMarket());
    }

    @Test
    public void alertListenerWithoutValuesIsSavedAndReadBack() throws Exception {
        ShortMapFiller mapper = new ShortMapFiller();
        TradingState state;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("config/freeUserConfigFile.xml")) {
            state = new WorkspaceConfigParser(() -> 0, mapper, null).parse(in);
        }
        // Key 7 with no values is the edge case: an empty listener must still be written out so it
        // can be read back.
        state.getFeed().addListener(new ValueGroup(7));

        String saved = ConfigSerializer.serialize(state, mapper);
        TradingState reread = new WorkspaceConfigParser(() -> 0, mapper, null)
                .parse(new ByteArrayInputStream(saved.getBytes(StandardCharsets.UTF_8)));

        // The first listener of the reread feed must be the one added above.
        ValueGroup listener = (ValueGroup) reread.getFeed().getListeners().iterator().next();
        assertEquals(7, listener.getKey());
        assertTrue(listener.getValues().isEmpty());
    }
}

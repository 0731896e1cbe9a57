/*
 * Tests SingleSelectionList of alert templates: adding a template does not make it the selection,
 * and selectExclusive makes one template the selection while clearing the default flag of the one
 * chosen before.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The saved alert templates: one template at most is the user's default, and choosing another
 * one clears the previous default.
 */
public class SingleSelectionListTest {

    private static ClientInfo template(int id, String name) {
        // Each template pairs information and details under the same id; the name, condition
        // string and other values play no part in selection.
        return new ClientInfo(new AlertTemplateInformation(id, name, "", ""),
                new AlertTemplateDetails(id, "C1>1", 10, null));
    }

    @Test
    public void listWithoutDefaultHasNoSelection() {
        SingleSelectionList templates = new SingleSelectionList();
        templates.add(template(1, "Breakout"));
        // A plain add leaves the list with no selection at all.
        assertNull(templates.getSelected());
    }

    @Test
    public void choosingADefaultClearsThePreviousOne() {
        SingleSelectionList templates = new SingleSelectionList();
        ClientInfo breakout = template(1, "Breakout");
        ClientInfo crossing = template(2, "MA crossing");
        // selectExclusive works even on a template that was never added with add.
        templates.selectExclusive(breakout);
        assertSame(breakout, templates.getSelected());

        templates.selectExclusive(crossing);

        assertSame(crossing, templates.getSelected());
        // The earlier template's own default flag is cleared, not only the list's pointer to it.
        assertFalse(breakout.isDefaultTemplate());
    }
}

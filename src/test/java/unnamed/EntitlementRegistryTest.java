/*
 * Drives EntitlementRegistry with a recording listener to pin down its argument order and
 * notification rules. setEntitlement takes the name, then the group. Listeners get one call per
 * change, carrying the registry's own type. clearEntitlement writes its value only when the group
 * does not exist yet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldefen.user.EntitlementType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The user's entitlements by group, and the screens told when one changes. */
public class EntitlementRegistryTest {

    /**
     * Any constant will do, since the tests only check that the registry passes its own type on to
     * listeners.
     */
    private static final EntitlementType TYPE = EntitlementType.values()[0];

    private static class Recorder implements Product {
        final List<String> seen = new ArrayList<String>();

        @Override
        public void onEntitlementChanged(String name, String group, boolean value, EntitlementType type) {
            // Records the group before the name, so the assertions show which argument of
            // setEntitlement landed where.
            seen.add(group + "/" + name + "=" + value + ":" + type);
        }
    }

    @Test
    public void settingAValueCreatesTheGroupAndTellsTheListeners() {
        EntitlementRegistry registry = new EntitlementRegistry(TYPE);
        Recorder recorder = new Recorder();
        registry.addListener(recorder);

        registry.setEntitlement("charts", "pro", true);

        assertTrue(registry.getEntitlement("charts", "pro"));
        assertEquals(1, recorder.seen.size());
        // setEntitlement("charts", "pro", ...) arrives as name "charts" in group "pro".
        assertEquals("pro/charts=true:" + TYPE, recorder.seen.get(0));
    }

    @Test
    public void clearingKeepsAnExistingValueAndIgnoresUnknownGroups() {
        EntitlementRegistry registry = new EntitlementRegistry(TYPE);
        registry.setEntitlement("charts", "pro", false);

        registry.clearEntitlement("charts", "pro", true);
        // An unknown group is created and takes the given value.
        registry.clearEntitlement("news", "pro", true);
        // The group exists but the name does not, so nothing is written and the lookup stays null.
        registry.clearEntitlement("charts", "basic", true);

        assertFalse(registry.getEntitlement("charts", "pro"));
        assertTrue(registry.getEntitlement("news", "pro"));
        assertNull(registry.getEntitlement("charts", "basic"));
    }

    @Test
    public void clearingAValueThatIsKeptTellsNoListener() {
        EntitlementRegistry registry = new EntitlementRegistry(TYPE);
        registry.setEntitlement("charts", "pro", false);
        Recorder recorder = new Recorder();
        registry.addListener(recorder);

        registry.clearEntitlement("charts", "pro", true);

        assertFalse(registry.getEntitlement("charts", "pro"));
        // Nothing changed, so no event is sent.
        assertTrue(recorder.seen.isEmpty());
    }

    @Test
    public void aRemovedListenerHearsNothing() {
        EntitlementRegistry registry = new EntitlementRegistry(TYPE);
        Recorder recorder = new Recorder();
        registry.addListener(recorder);
        registry.removeListener(recorder);

        registry.setEntitlement("charts", "pro", true);

        assertTrue(recorder.seen.isEmpty());
    }
}

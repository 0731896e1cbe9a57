package unnamed;

import java.util.ArrayList;

/**
 * The config's entitlements element: its entitlement entries in document order.
 */
public class EntitlementList extends ArrayList<Entitlement> {
}

package unnamed;

import com.veldefen.core.config.user.entitlements.AccessType;

import java.util.ArrayList;
import java.util.List;

/**
 * One entitlement entry of the config: its access type, what it applies to, its providers, and
 * the regex and exact-match patterns listed inside it.
 */
public class Entitlement {

    public final AccessType accessType;
    public final List<String> applyTo;
    public final List<String> providers;
    public final List<String> regexes = new ArrayList<String>();
    public final List<String> exactMatches = new ArrayList<String>();

    public Entitlement(AccessType accessType, List<String> applyTo, List<String> providers) {
        this.accessType = accessType;
        this.applyTo = applyTo;
        this.providers = providers;
    }

    public void addRegex(String value) {
        regexes.add(value);
    }

    public void addExactMatch(String value) {
        exactMatches.add(value);
    }
}

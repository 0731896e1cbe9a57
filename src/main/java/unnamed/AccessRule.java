/*
 * Decides whether a name is allowed under one access type by matching it against case-insensitive
 * exact names and regular-expression patterns. Exact names and patterns are added one at a time,
 * and each list is created on its first add, so both stay null until then. isAllowed chooses from
 * the access type how a match counts, and matches does the lookup.
 */
package unnamed;

import com.veldefen.core.config.user.entitlements.AccessType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccessRule {
    public AccessType accessType;
    public List<String> allowedList;
    public List<String> deniedList;
    public List<String> exactNames;
    public List<String> patterns;

    public AccessRule(AccessType accessType, List<String> allowedList, List<String> deniedList) {
        this.accessType = accessType;
        this.allowedList = allowedList;
        this.deniedList = deniedList;
    }

    public void addExactName(String entry) {
        if (exactNames == null)
            exactNames = new ArrayList<>();
        exactNames.add(entry);
    }

    public void addPattern(String pattern) {
        if (patterns == null)
            patterns = new ArrayList<>();
        patterns.add(pattern);
    }

    public AccessType getAccessType() {
        return accessType;
    }

    public List<String> getAllowedList() {
        return allowedList;
    }

    public List<String> getExactNames() {
        return exactNames;
    }

    public List<String> getDeniedList() {
        return deniedList;
    }

    public List<String> getPatterns() {
        return patterns;
    }

    /**
     * Joins the entries with ';' and cuts the trailing separator, so ["a", "b"] gives "a;b". The
     * list needs at least one entry, because the final substring needs a length of one or more.
     */
    public String join(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (String entry : list) {
            builder.append(entry);
            builder.append(";");
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * ALLOW_ALL_EXCEPT treats a match as a denial and ALLOW_ONLY treats it as the permission. A
     * blank name counts as a match, so ALLOW_ONLY allows it and ALLOW_ALL_EXCEPT refuses it.
     */
    public boolean isAllowed(String name) {
        switch (accessType) {
            case ALLOW_ANY:
                return true;
            case ALLOW_ALL_EXCEPT:
                return !matches(name);
            case ALLOW_ONLY:
                return matches(name);
            case DISSALOW:
                return false;
            default:
                throw new IllegalStateException("Unexpected value: " + accessType);
        }
    }

    public final boolean matches(String name) {
        if (StringUtils3.isBlank(name)) {
            return true;
        }
        if (getExactNames() != null) {
            for (String exactEntry : getExactNames()) {
                if (name.equalsIgnoreCase(exactEntry))
                    return true;
            }
        }
        if (getPatterns() != null) {
            for (String pattern : getPatterns()) {
                // Each pattern is compiled again on every call, and find accepts a match anywhere
                // in the name, so the pattern "abc" matches "xABCy".
                Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
                Matcher m = r.matcher(name);
                if (m.find())
                    return true;
            }
        }
        return false;
    }
}

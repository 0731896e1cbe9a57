/*
 * Treats the label of a label and description pair as a comma-separated list of integers and
 * parses it into a set.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class CommaSeparatedIds extends LabeledPair {

    /**
     * Empty tokens are skipped, so "1,,2" and "1, 2, 2" both give {1, 2}; a non-numeric token
     * throws NumberFormatException, and null gives an immutable empty set.
     */
    public static Set<Integer> parseIntSet(String csv) {
        Set<Integer> integerIds;
        if (null != csv) {
            integerIds = new HashSet<Integer>();
            StringTokenizer token = new StringTokenizer(csv, ",");
            while (token.hasMoreTokens()) {
                integerIds.add(Integer.parseInt(token.nextToken().trim()));
            }
        } else {
            integerIds = Collections.emptySet();
        }
        return integerIds;
    }

    public String getFirstValue() {
        return label;
    }

    public String getSecondValue() {
        return description;
    }

    public CommaSeparatedIds(String label, String description) {
        super(label, description);
    }

    public Set<Integer> getIds() {
        return parseIntSet(label);
    }
}

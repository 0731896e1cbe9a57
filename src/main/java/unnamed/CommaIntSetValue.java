/*
 * Pairs a symbol with a label that holds comma-separated integers, which are parsed into a set on
 * demand.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class CommaIntSetValue extends LabeledPair {
    public CommaIntSetValue(String symbol, String label) {
        super(symbol, label);
    }

    /**
     * Tokens are trimmed, so "1, 2,2" gives {1, 2}. An empty string gives an empty set, null gives
     * the immutable empty set, and any non-integer token throws NumberFormatException.
     */
    public static Set parseIntegerSet(String spacedCsv) {
        if (spacedCsv != null) {
            Set result = new HashSet();
            StringTokenizer tokenizer = new StringTokenizer(spacedCsv, ",");

            while(tokenizer.hasMoreTokens()) {
                result.add(Integer.parseInt(tokenizer.nextToken().trim()));
            }

            return result;
        } else {
            return Collections.emptySet();
        }
    }

    public String getValueString() {
        return this.label;
    }

    public Set getIntegerSet() {
        return parseIntegerSet(this.label);
    }
}

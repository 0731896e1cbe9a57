/*
 * Orders tree items by label, and uses a localized country name instead when an item's extra value
 * is a known lowercase country code.
 */
package unnamed;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public final class CountryNameComparator implements Comparator {
    public final HashMap countryNames = new HashMap();

    public CountryNameComparator() {
        Locale[] locales = Locale.getAvailableLocales();

        for (int i = 0; i < locales.length; i++) {
            Locale aux = locales[i];

            // Keys are lowercased country codes. A code shared by several locales keeps the last
            // display name seen, in the default locale's language.
            this.countryNames.put(aux.getCountry().toLowerCase(), aux.getDisplayCountry(Locale.getDefault()));
        }

    }

    public final int compareLabels(TabTreeItem i1, TabTreeItem i2) {
        String lhs = i1.getAlias() != null ? i1.getAlias() : i1.getId();
        String rhs = i2.getAlias() != null ? i2.getAlias() : i2.getId();
        // Items without a country match sort by the parent's string form followed by the alias, or
        // the id when the alias is null. compareTo is case-sensitive, so uppercase letters sort
        // before lowercase.
        String lhsListPrice = i1.parent != null ? i1.parent + lhs : lhs;
        String rhsTrailSize = i2.parent != null ? i2.parent + rhs : rhs;

        lhs = (this.countryNames.containsKey(i1.extra) ? (String) this.countryNames.get(i1.extra) : lhsListPrice);
        rhs = (this.countryNames.containsKey(i2.extra) ? (String) this.countryNames.get(i2.extra) : rhsTrailSize);

        return lhs.compareTo(rhs);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareLabels((TabTreeItem) o1, (TabTreeItem) o2);
    }
}

/*
 * Series filter that also carries a label; matching tests whether the inherited name contains the
 * given value, ignoring case, and the label plays no part in it.
 */
package unnamed;

public class NamedFilter extends SeriesFilter {

    public String label;

    public NamedFilter(final String value, final String label) {
        super(value);
        this.label = label;
    }

    @Override
    public boolean matches(String value) {
        return StringUtils3.containsIgnoreCase(this.name, value);
    }

    public String getLabel() {
        return label;
    }
}

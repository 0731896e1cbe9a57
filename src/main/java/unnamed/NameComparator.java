package unnamed;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.util.Comparator;

/**
 * Orders workspace instruments by name, ignoring case; the sort order "desc" (any case) reverses
 * it, any other order is ascending.
 */
public class NameComparator implements Comparator {
    public final boolean descending;

    public NameComparator(String sortOrder) {
        this.descending = "desc".equalsIgnoreCase(sortOrder);
    }

    @Override
    public int compare(Object o1, Object o2) {
        int result = ((WorkspaceInstrument) o1).getName().compareToIgnoreCase(((WorkspaceInstrument) o2).getName());
        return descending ? -result : result;
    }
}

/*
 * Declares lookups over string-keyed entries: listing, single-entry fetch, counting, formatting
 * and filtering, with the list results given as raw, untyped Lists.
 */
package unnamed;

import java.util.List;

public interface DataRepository {
    List listByKey(String predicate);

    List listByKeyAndFilter(String predicate, List criteria);

    RepositoryEntry getEntry(String key);

    List listAll();

    String formatByKey(String key, int flags);

    int countByKey(String key);

    List filterByKey(String criteria, List key, boolean inverse);
}

package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One news filter of a request: a language with the sources or the types it takes, the sort
 * order of the provider, and the terms (label or symbol of an instrument) the news must match.
 * Two filters are equal when all of these are equal, so a request lists each filter once.
 */
public class FilterQuery {

    public String language;

    public List sources = new ArrayList();

    public List types = new ArrayList();

    public List filterList = new ArrayList();

    public SourceSet sortOrder;

    /**
     * A search term: an instrument label or, without one, its symbol, under a filter type.
     */
    public static class Term {

        public final String label;

        public final String symbol;

        public final String type;

        public Term(String label, String symbol, String type) {
            this.label = label;
            this.symbol = symbol;
            this.type = type;
        }

        public String getLabel() {
            return label;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getType() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Term)) return false;
            Term t = (Term) o;
            return eq(label, t.label) && eq(symbol, t.symbol) && eq(type, t.type);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(label, symbol, type);
        }
    }

    public static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List getSources() {
        return sources;
    }

    public void setSources(List sources) {
        this.sources = sources;
    }

    public List getTypes() {
        return types;
    }

    public void setTypes(List types) {
        this.types = types;
    }

    public List getFilterList() {
        return filterList;
    }

    public void setFilterList(List filterList) {
        this.filterList = filterList;
    }

    public SourceSet getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SourceSet sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilterQuery)) return false;
        FilterQuery f = (FilterQuery) o;
        return eq(language, f.language) && eq(sources, f.sources) && eq(types, f.types)
                && eq(filterList, f.filterList) && eq(sortOrder, f.sortOrder);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(language, sources, types, filterList, sortOrder);
    }
}

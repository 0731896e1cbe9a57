/*
 * Holds a news keyword search: its source listener, keyword, result count, order and result items.
 * Equality and hashing use only the keyword, order and items, so the source and count do not
 * affect them.
 */
package unnamed;

import com.veldefen.news.framework.model.send.query.AdvancedSearchQuery;
import com.veldefen.news.framework.model.send.source.HeadlineFormat;

import java.util.List;

public abstract class NewsKeywordSearch {
    private final SeriesListener source;
    private final String keyword;
    private final HeadlineFormat format = HeadlineFormat.JSON_EXTENDED;
    private int count;
    private List items;
    private AdvancedSearchQuery.ResultsOrderBy orderBy;

    public NewsKeywordSearch(SeriesListener source, String keyword) {
        this.source = source;
        this.keyword = keyword;
    }

    public List getItems() {
        return items;
    }

    public SeriesListener getSource() {
        return source;
    }

    public int getCount() {
        return count;
    }

    public String getKeyword() {
        return keyword;
    }

    public AdvancedSearchQuery.ResultsOrderBy getOrderBy() {
        return orderBy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because instanceof is used, instances of different subclasses compare equal when the
        // three compared fields match.
        if (!(o instanceof NewsKeywordSearch)) return false;

        NewsKeywordSearch that = (NewsKeywordSearch) o;

        if (orderBy != that.orderBy) return false;
        if (keyword != null ? !keyword.equals(that.keyword) : that.keyword != null) return false;
        return items != null ? items.equals(that.items) : that.items == null;

    }

    /**
     * Items feed hashCode, so changing them on an instance held in a hash-based collection makes
     * it unfindable there.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrderBy(AdvancedSearchQuery.ResultsOrderBy orderBy) {
        this.orderBy = orderBy;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, combined with the multiplier 31, so equal searches
        // hash alike.
        int result = keyword != null ? keyword.hashCode() : 0;
        result = 31 * result + (items != null ? items.hashCode() : 0);
        result = 31 * result + (orderBy != null ? orderBy.hashCode() : 0);
        return result;
    }
}

package unnamed;

/**
 * Behaves exactly as NewsKeywordSearch; only the type differs.
 */
public class ContextualTask extends NewsKeywordSearch {

    public ContextualTask(SeriesListener subscriber, String keywords) {
        super(subscriber, keywords);
    }
}

package unnamed;

/**
 * Behaves exactly as SearchRequest2; only the type differs.
 */
public class ContextualTask extends SearchRequest2 {

    public ContextualTask(SeriesListener subscriber, String keywords) {
        super(subscriber, keywords);
    }
}

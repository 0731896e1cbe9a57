package unnamed;

/**
 * Listener of one analysis request sent through the feed (RequestWrapper): the feed answers with the
 * analysis (onSelect) or reports that the request failed (onAccountInfo, see
 * FeedRequestManager.isHidden). Subclasses take the two outcomes as onLoaded and onFailed; like
 * EmptyTradeEventListener, every other callback does nothing.
 */
public class AnalysisRequestListener extends EmptyTradeEventListener {

    @Override
    public void onSelect(AnalysisDetail analysis) {
        onLoaded(analysis);
    }

    @Override
    public void onAccountInfo(RequestWrapper request) {
        onFailed(request);
    }

    /** The requested analysis arrived. */
    public void onLoaded(AnalysisDetail analysis) {
    }

    /** The feed reported the request as failed. */
    public void onFailed(RequestWrapper request) {
    }
}

package unnamed;

/**
 * Parameters of a one-off analyses snapshot for one instrument (RequestManager.startSnapshot).
 */
public class SnapshotAnalysisParams extends BaseTask {

	public SnapshotAnalysisParams(final AnalysesConfig config, final MarketEventListener listener) {
		super(config, listener);
	}
}

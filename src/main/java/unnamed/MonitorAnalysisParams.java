/*
 * Task parameters for analysis monitoring; they add a minimum count to the config and listener
 * passed to BaseTask.
 */
package unnamed;

/**
 * Class contains all information necessary to start a new
 * analysis monitoring
 */
public class MonitorAnalysisParams extends BaseTask {

	/**
	 * Defaults to 1 until setMinCount is called.
	 */
	public int minCount = 1;

	public MonitorAnalysisParams(final AnalysesConfig config, final MarketEventListener listener) {
		super(config, listener);
	}

	public void setMinCount(final int minCount) {
		this.minCount = minCount;
	}

	@Override
	public String toString() {
		return "MonitorAnalysisParams [minCount=" + minCount
			+ ", nftaConfigDto=" + config
			+ ", mic=" + mic
			+ ", symbol=" + symbolKey
			+ ", isin=" + isin
			+ ", ticker=" + ticker
			+ ", listener=" + listener
			+ ", ric=" + ric
			+ "]";
	}
}

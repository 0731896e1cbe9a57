package unnamed;

/**
 * Provider interface for the chart, quote and news sources.
 */
public interface SessionProvider {

	/**
	 * Retrieves chart source.
	 */
	public StudyListener getChartSource();

	/**
	 * Retrieves quote source.
	 */
	public ChartStudies getQuoteSource();

	/**
	 * Retrieves news source.
	 */
	public SeriesEncoder getNewsSource();
}

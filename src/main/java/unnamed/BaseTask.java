/*
 * Abstract BaseSeriesConfig subclass that passes both constructor arguments straight through.
 */
package unnamed;

public abstract class BaseTask extends BaseSeriesConfig
{
    public BaseTask(final AnalysesConfig analysesConfig, final MarketEventListener marketEventListener) {
        super(analysesConfig, marketEventListener);
    }
}

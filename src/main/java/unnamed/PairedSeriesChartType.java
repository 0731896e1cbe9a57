/*
 * Chart type that shows a pair of named study outputs as one XY entry. Its title and field names
 * join both names with a bar, and its enabled state and messages come from a shared StateHolder.
 * createWriter picks whichever of the two names the study actually outputs and uses the other name
 * to read a value from the quote map.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;

import java.util.Map;

public class PairedSeriesChartType extends ChartType
{
    public final StateHolder state;
    public final String primaryName;
    public final String secondaryName;

    public PairedSeriesChartType(final StateHolder state, final String primaryName, final String secondaryName, final boolean aLogSwitch)
    {
        this.state = state;
        this.primaryName = primaryName;
        this.secondaryName = secondaryName;
    }

    public StateHolder getState()
    {
        return this.state;
    }

    @Override
    public final boolean isSupported()
    {
        return this.state.getEnabled();
    }

    @Override
    public OhlcChartRenderer createRenderer(final double[] timestamps, final PackedKey key, final ChartData prices, final Map candleMap, final Integer vendorId, final int decimals)
    {
        return null;
    }

    @Override
    public void initialize(final String signature, final SeriesColor[] colors, final ServiceProvider model)
    {
        final LineColorList fill = model.getSettingsService().getState();
        // Fills the holder's state for this signature with the given colors and the settings
        // service's line colors.
        this.state.getState().populateIfEmpty(signature, colors, fill);
    }

    @Override
    public String getTitle()
    {
        // Names A and B give the title A|B; getName returns the same text for every field.
        return this.primaryName + "|" + this.secondaryName;
    }

    @Override
    public CodedMessage[] getMessages()
    {
        return this.state.getState().toArray();
    }

    @Override
    public ChartXmlWriter createWriter(final int x, final int y, final AlertSourceMap sourceMap, final StudyData market, final Map quote)
    {
        final StudyProperty properties = market.getProperties();
        String name = null;
        String alias = null;
        boolean invert = false;
        // The primary name wins when the study outputs both. Example: a study that outputs only
        // the secondary name gets that name, the primary as alias, and invert true.
        if (properties.getOutputSeriesProperty(this.primaryName) != null)
        {
            name = this.primaryName;
            alias = this.secondaryName;
            invert = false;
        }
        else if (properties.getOutputSeriesProperty(this.secondaryName) != null)
        {
            name = this.secondaryName;
            alias = this.primaryName;
            invert = true;
        }
        // With no matching output or no quote map, no entry is built and null is returned.
        if (name != null && alias != null && quote != null)
        {
            final IndicatorValue[] publishers = sourceMap.getSources(this.getTitle());
            // The quote must hold a Double under the alias; unboxing a missing value throws.
            final double value = (Double) quote.get(alias);
            return new XYSeriesEntry(name, alias, value, x, y, publishers[0], market.getSigniature(), invert);
        }
        return null;
    }

    @Override
    public String getName(final int field)
    {
        return this.primaryName + "|" + this.secondaryName;
    }

    @Override
    public int getSize()
    {
        return 1;
    }
}

/*
 * Holds the chart series computed for one study and drives them as a group. computeSeries asks
 * ChartStudies to build the list from the subscription's study data. Drawing, XML writing,
 * visibility, value formatting and refresh calls then loop over that list. The
 * InterestSubscription supplies the StudyData behind getStudy, the label and the overlay decision,
 * and closeSubscription closes it.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternProperty;
import com.veldefen.atas.framework.markets.studies.candlestickpattern.CandleStickPatternSettings;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class ConditionNode extends StudyItem
{
    public ConditionNode(int code, AlertSourceMap sourceMap, InterestSubscription subscription)
    {
        super(code, sourceMap);
        this.subscription = subscription;
        // Starts as an immutable empty list, so every loop below does nothing until computeSeries
        // replaces it. Nothing may be added to this initial list.
        seriesList = Collections.emptyList();
    }

    /**
     * Matches by reference, not equals, and changes only series 0 of that entry's renderer. Each
     * element must be a ChartXmlWriter for the cast.
     */
    public void setItemVisible(ChartXmlWriter renderer, boolean visible)
    {
        for(Iterator iterator = seriesList.iterator(); iterator.hasNext();)
        {
            ChartXmlWriter chartentryrenderer = (ChartXmlWriter)iterator.next();
            if(chartentryrenderer == renderer)
                chartentryrenderer.getChartSettings().getRenderer().setSeriesVisible(0, visible);
        }

    }
    public void setSubscription(InterestSubscription newSubscription)
    {
        subscription = newSubscription;
        // Reapplies the new subscription's data to the series already computed; no new series are
        // built here.
        refreshSeries();
    }

    /**
     * Decides whether a series appears in formatValues. XY entries and constant-value series are
     * always skipped; every other kind passes except in the bar-series case below.
     */
    public boolean shouldKeep(SeriesRenderer seriesRenderer)
    {
        if(seriesRenderer instanceof AbstractXYChart
                || seriesRenderer instanceof XYSeriesEntry)
            return false;
        if(seriesRenderer instanceof ConstantValueSeries)
            return false;
        if(seriesRenderer instanceof BarChartSeries)
        {
            // Example: for entries [bar Vol, line, bar Vol], the first bar gets list size 2 and
            // position 1 and is skipped. The second bar gets position 3 and is kept.
            List list = new ArrayList();
            Collection series = getSeriesList();
            Iterator seriesIterator = series.iterator();
            int barSeriesIndex = 0;
            for(int seriesIndex = 0; seriesIterator.hasNext();)
            {
                // The position is 1-based and counts every entry, not only bar series, so position
                // 1 means first in the whole list. A renderer that is not found keeps position 0
                // and is kept.
                seriesIndex++;
                ChartXmlWriter entry = (ChartXmlWriter)seriesIterator.next();
                if(entry instanceof BarChartSeries)
                {
                    if(seriesRenderer.getSeriesName().equals(((SeriesRenderer) entry).getSeriesName()))
                        list.add(entry);
                    if(seriesRenderer == entry)
                        barSeriesIndex = seriesIndex;
                }
            }

            // the first of several bar series with the same name is left out
            if(barSeriesIndex == 1 && list.size() > 1)
                return false;
        }
        return true;
    }

    public void drawRange(boolean needRef, Map perSeriesPanes, double minX, double minY, double maxX, double maxY)
    {
        if(seriesList.size() > 0)
        {
            for(int j = 0; j < seriesList.size(); j++)
            {
                SeriesRenderer seriesrenderer = (SeriesRenderer)seriesList.get(j);
                // Each series draws itself within the same bounds and shares the given map of
                // panes.
                seriesrenderer.drawSeriesRange(needRef, perSeriesPanes, minX, minY, maxX, maxY);
            }

        }
    }

    @Override
    public final StudyData getStudy()
    {
        return subscription.getMarket();
    }

    @Override
    public void writeXml(XmlSerializer serializer, ChartStudies chartPlots)
            throws IOException
    {
        for(int i = 0; i < seriesList.size(); i++)
        {
            SeriesRenderer seriesrenderer = (SeriesRenderer)seriesList.get(i);
            seriesrenderer.writeXml(serializer);
        }

    }

    public Collection computeSeries(int i, int j, ChartStudies chartPlots)
    {
        StudyData market = subscription.getMarket();
        // Stores ChartStudies' result as the series list and returns that same list object, so
        // later drawing, refresh and formatting act on what the caller receives.
        return seriesList = chartPlots.computeStudy(i, j, extras, settings, market);
    }

    public Map buildSeriesMap()
    {
        // Each series adds its own entries to one shared map. With no series an immutable empty
        // map is returned, so callers must not add to the result.
        if(seriesList.size() > 0)
        {
            Map seriesMap = new HashMap(seriesList.size());
            for(int j = 0; j < seriesList.size(); j++)
            {
                SeriesRenderer seriesRenderer = (SeriesRenderer)seriesList.get(j);
                seriesRenderer.drawSeries(seriesMap, subscription);
            }

            return seriesMap;
        } else
        {
            return Collections.emptyMap();
        }
    }

    public void closeSubscription()
    {
        subscription.close();
    }

    public Collection getSeriesList()
    {
        // Returns the live list, not a copy.
        return seriesList;
    }

    @Override
    public String toString()
    {
        // Falls back to the inherited text while no subscription is set; otherwise shows the study
        // signature.
        if(subscription == null)
            return super.toString();
        else
            return (new StringBuilder()).append(getClass().getName())
                .append(" studySigniature=").append(subscription.getMarket().getSigniature())
                .toString();
    }

    public String[] formatValues(int index, NumberFormat format)
    {
        // result[0] holds the label and result[1] holds the kept series' values at index, joined
        // by semicolons.
        String[] result = new String[2];
        result[0] = subscription.getMarket().getSigniature();
        if(subscription.getMarket().getSettings() instanceof CandleStickPatternSettings)
        {
            // Candlestick pattern studies show the pattern algorithm's label in the app language
            // instead of the signature.
            result[0] = ((CandleStickPatternSettings)subscription.getMarket().getSettings()).getCandleStickAlgo().getLabel(new Locale(AppGlobals.language));
        }
        // NumberFormatting.configure changes the shared format for each value, so its fraction
        // digits are saved here and restored before returning.
        int initDigits = format.getMinimumFractionDigits();
        int maxDigit = format.getMaximumFractionDigits();
        StringBuilder stringbuilder = new StringBuilder();
        Collection series = getSeriesList();
        Iterator seriesIterator = series.iterator();
        while(seriesIterator.hasNext())
        {
            ChartXmlWriter entry = (ChartXmlWriter)seriesIterator.next();
            if(entry instanceof SeriesRenderer)
            {
                SeriesRenderer renderer = (SeriesRenderer)entry;
                if(!shouldKeep(renderer))
                    continue;
                // Reads only the first series of the entry's dataset and that series' first data
                // row.
                ChartDataSeries dataSeries = renderer.getChartSettings().getDataset().getSeries(0);
                double values[][] = dataSeries.getData().getRows();
                // This text is shown when index lies past the series' end.
                String s = AppGlobals.resources.getString(StringIds.noValue);
                if((dataSeries.size() > 0)
                        && (dataSeries.size() > index))
                {
                    NumberFormatting.configure(values[0][index], format);
                    s = format.format(values[0][index]);
                }

                if(entry instanceof CandlePatternIndicator)
                {
                    // Pattern indicators show false when the formatted text is NaN and true
                    // otherwise, instead of the number.
                    if(s.equals("NaN"))
                    {
                        stringbuilder.append("false");
                    } else
                    {
                        stringbuilder.append("true");
                    }
                } else
                {
                    stringbuilder.append(s);
                }
                stringbuilder.append(";");
            }
        }
        // Drops the trailing separator: values 1.2 and 3.4 build 1.2;3.4; and yield 1.2;3.4. No
        // kept series yields an empty string.
        result[1] = (stringbuilder.length() == 0) ? "" : stringbuilder.toString().substring(0, stringbuilder.toString().length() - 1);
        format.setMinimumFractionDigits(initDigits);
        format.setMaximumFractionDigits(maxDigit);
        return result;
    }

    public InterestSubscription getSubscription()
    {
        return subscription;
    }

    public boolean isOverlay()
    {
        // Candlestick pattern studies always count as overlays; any other study follows the
        // overlayable flag in its properties.
        if(CandleStickPatternProperty.STUDY_CODE.equals(subscription.getMarket().getStudyCode()))
            return true;
        else
            return subscription.getMarket().getProperties().isOverlayable();
    }

    public void refreshSeries()
    {
        StudyData market = subscription.getMarket();
        // The number of timestamps is the point count passed to every series. Nothing is updated
        // when there are no series or no timestamps.
        int series = market.getTimeStamps().length();
        if(seriesList.size() > 0 && series > 0)
        {
            int i = series;
            // Both data maps are read once, and the same maps go to each series.
            Map signatureData = market.getDataCopy();
            Map additionalData = market.getChartData().getDataCopy();
            for(int j = 0; j < seriesList.size(); j++)
            {
                SeriesRenderer seriesrenderer = (SeriesRenderer)seriesList.get(j);
                seriesrenderer.updateSeries(i, signatureData, additionalData);
            }

        }
    }

    /**
     * Takes additionalData before signatureData but forwards them to the series in the opposite
     * order, matching refreshSeries. Callers must pass them in this method's order.
     */
    public void updateSeries(int i, Map additionalData, Map signatureData)
    {
        if(seriesList.size() > 0 && i > 0)
        {
            for(int j = 0; j < seriesList.size(); j++)
            {
                SeriesRenderer seriesrenderer = (SeriesRenderer)seriesList.get(j);
                seriesrenderer.updateSeries(i, signatureData, additionalData);
            }

        }
    }

    public void setAllVisible(boolean flag)
    {
        for(Iterator iterator = seriesList.iterator(); iterator.hasNext();)
        {
            ChartXmlWriter chartentryrenderer = (ChartXmlWriter)iterator.next();
            // Sets series 0 of every entry's renderer, without the reference match of
            // setItemVisible.
            chartentryrenderer.getChartSettings().getRenderer().setSeriesVisible(0, flag);
        }

    }

    /**
     * Public and reassignable, so outside code may swap the list that every method here iterates.
     */
    public List seriesList;
    public InterestSubscription subscription;
    /** Restored hidden (StudyRestorer): computed, but not placed on a panel. */
    public boolean hidden;

    public boolean isHidden()
    {
        return hidden;
    }

    public void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }
}

/*
 * Settings for a study that draws on several source studies. The constructor collects the chart
 * data of every source into one unmodifiable list, and getChartDataCollection hands that list out
 * or adds it to a caller's collection. When there is more than one source, the constructor sets id
 * to a text built by describeSources. getStudySeries wraps a series in a DoubleArrayTask bound to
 * one shared default provider.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartWindowDataHandler;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.chartmarkup.ChartMarkup;
import com.veldefen.atas.framework.markets.studies.chartmarkup.ChartMarkupSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MultiStudyDataSettings extends StudyDataSettings {
	/**
	 * Shared by every task built in getStudySeries, so those tasks all use the same provider
	 * instance.
	 */
	static protected final DefaultMarketDataProvider NoDataSeriesInstance = new DefaultMarketDataProvider();
	private final List<ChartData> chartDataList; 
	public static DoubleArrayTask getStudySeries(final DoubleSeries studySeries) {
		// Returns null instead of a task when the series is missing or has no market.
		if(studySeries==null || studySeries.getMarket()==null){
			return null;
		}
		DoubleArrayTask studySeriesTask = new DoubleArrayTask(NoDataSeriesInstance, studySeries);
		return studySeriesTask;
	}
	public MultiStudyDataSettings(StudyProperty fields, Map source, Map properties) {
		super(fields, source, properties);
		// Gathering into a HashSet drops chart data shared by several sources, so each ChartData
		// appears once; the list order follows the set's iteration order.
		Set<StudyData> sourceStudies = getSourcesStudies();
		HashSet<ChartData> chartDataSet = new HashSet<ChartData>();
		for (StudyData studyData : sourceStudies) {
			studyData.getSettings().getChartDataCollection(chartDataSet);
		}
		chartDataList = Collections.unmodifiableList(new ArrayList<ChartData>(chartDataSet));
		// A single source keeps the id set by the superclass; only two or more sources replace it.
		if(sourceStudies.size()>1)id=describeSources(sourceStudies);
	}
	/**
	 * Lists the instrument of each source study, followed by this study's Java string.
	 */
	public final String describeSources(Set<StudyData> sourceStudies) {
		StringBuilder sourceBuilder = new StringBuilder();
		for(StudyData dataSource: sourceStudies)
		{
			if(sourceBuilder.length()!=0)sourceBuilder.append(", ");
			if(dataSource.getChartData() instanceof ChartWindowDataHandler){
				
				String cdw = "Cdw"+((ChartWindowDataHandler) dataSource.getChartData()).getId();

				sourceBuilder.append(dataSource.getChartData().getInstrumentData().getSymbol()+","+cdw);
			}else if(dataSource instanceof ChartMarkup){
				ChartMarkupSettings settings = (ChartMarkupSettings)dataSource.getSettings();
				sourceBuilder.append(dataSource.getChartData().getInstrumentData().getSymbol()+",["+settings.getID()+"]");
			}else
				sourceBuilder.append(getChartData().getInstrumentData().getSymbol());
		}
		return sourceBuilder.append(":"+getJavaString()).toString();
	}
	@Override
	public Collection<ChartData> getChartDataCollection(Collection<ChartData> chartDataCollection) {
		// With a null argument the shared unmodifiable list itself is returned, so callers must
		// not add to it; otherwise the list is copied into the given collection and that
		// collection is returned.
		if(chartDataCollection==null)return chartDataList;
		chartDataCollection.addAll(chartDataList);return chartDataCollection;
	}
	public abstract Map getTrackingStudySeries();
	
	@Override
	public String toString() {
		return "MultiStudyDataSettings [javaString=" + getJavaString() + "]";
	}

}

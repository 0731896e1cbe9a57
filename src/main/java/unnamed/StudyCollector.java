/*
 * Starts study subscriptions for a chart series and a list of studies whose inputs may depend on
 * one another. buildStudies first binds the base data series, either the chart itself or a
 * separately started study. It then resolves the studies pass by pass, starting each one only once
 * all its inputs are among the series bound so far, and binds the output under the study's index
 * for later studies. Subclasses choose through mapStudyId, acceptsSeriesAt, isMultiSeries and
 * acceptsSeries which subscriptions join the local list. Every subscription in that list is closed
 * when the method returns or throws.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StudyCollector {

   /**
    * Starts every subscription this collector makes.
    */
   public final MarketDataManager source;

   public StudyCollector(MarketDataManager source) {
      this.source = source;
   }

   /**
    * By default the collector is single-series, accepts every series and maps no study id, so each
    * study subscription joins the closing list and no listener is attached.
    */
   public boolean isMultiSeries() {
      return false;
   }

   public boolean acceptsSeries(AlertSourceMap collection, InterestSubscription subscription) {
      return true;
   }

   public boolean acceptsSeriesAt(int id, Map input, AlertSourceMap collection, InterestSubscription subscription) {
      return true;
   }

   /**
    * Returning null leaves a study without the listener and adds its subscription to the closing
    * list; a non-null id attaches studyListener and leaves that choice to acceptsSeriesAt.
    */
   public Integer mapStudyId(int id) {
      return null;
   }

   public final void buildStudies(ChartSeriesDefinition seriesDefinition, List studies, ChartData chartMarket, StudyListener studyListener)
         throws MarketDataException {

      StudyInstance studyInstance;
      List<InterestSubscription> subscriptions = new ArrayList();
      try {
      StudyDataSettings studyDataSettings = seriesDefinition.loadData(chartMarket);
      StudyData dataSeries;

      // With no extra settings the chart's own data is the base series; otherwise a study with no
      // listener is started for it and its subscription is queued for closing.
      if (studyDataSettings == null) {
         dataSeries = chartMarket.getChart();
      } else {
         InterestSubscription subscription = this.source.startStudyWithParams(studyDataSettings, ChartStateRegistry.getInstance().getInterval(), null);
         subscriptions.add(subscription);
         dataSeries = subscription.getMarket();
      }

      SeriesBindings seriesBindings = new SeriesBindings();
      seriesBindings.bind(seriesDefinition.getSeriesId(), dataSeries);

      // Passes over the studies repeat until every study has found all of its inputs, or until a
      // pass resolves no further study.
      int processed = 0;
      // before starts at -1 so the first pass always runs when the list is non-empty. For example,
      // with A at index 0 needing B's output and B needing only the base series, pass one skips A
      // and starts B, and pass two starts A. Studies whose inputs never appear stay unstarted, and
      // no error is raised.
      int before = -1;
      boolean[] done = new boolean[studies.size()];
      while (processed < studies.size() && processed != before) {
         before = processed;

         for (int i = 0; i < studies.size(); i++) {
            if (done[i])
               continue;
            studyInstance = (StudyInstance) studies.get(i);
            List inputs = studyInstance.getInputs();
            Map<String, DoubleSeries> input = new HashMap<>(inputs.size());
            boolean has = true;

            // Stops at the first missing input; the partial map is discarded and the study is
            // tried again on the next pass.
            for (int j = 0; j < inputs.size() && has == true; j++) {
               InputDef in = (InputDef) inputs.get(j);
               DoubleSeries doubleSeries = seriesBindings.find(in.getSeriesKey(), in.getOption());
               if (doubleSeries == null) {
                  has = false;
               } else {
                  input.put(in.getKey(), doubleSeries);
               }
            }

            if (has) {
               done[i] = true;
               ++processed;
               Map parameters = studyInstance.getAllParameters();
               StudyDataSettings studySettings = StudiesRepository.getInstance().getStudySettings(studyInstance.getCode(), parameters, input);
               StudyListener listener;
               Integer mappedID = mapStudyId(studyInstance.getIndex());
               // Only a mapped study gets the listener.
               listener = mappedID == null ? null : studyListener;
               InterestSubscription subscription = source.startStudyWithParams(studySettings, ChartStateRegistry.getInstance().getInterval(), listener);
               if (mappedID == null)
                  subscriptions.add(subscription);
               // Binding under the study's index is what lets later studies, in this pass or the
               // next, find it as an input.
               seriesBindings.bind(studyInstance.getIndex(), subscription.getMarket());
               if (mappedID != null) {
                  AlertSourceMap sourceMap = studyInstance.buildSeriesCollection();
                  Map valueMap = studyInstance.getValueMap();
                  if (acceptsSeriesAt(mappedID, valueMap, sourceMap, subscription))
                     subscriptions.add(subscription);
               }

               // In multi-series mode a second subscription, this time with the listener, is
               // started from the same settings and bound again under the same index.
               if (isMultiSeries()) {
                  InterestSubscription series = source.startStudyWithParams(studySettings, ChartStateRegistry.getInstance().getInterval(), studyListener);
                  seriesBindings.bind(studyInstance.getIndex(), series.getMarket());
                  if (acceptsSeries(studyInstance.buildSeriesCollection(), series)) {
                     subscriptions.add(series);
                  }
               }
            }
         }
      }

      } finally {
         for (int i = 0; i < subscriptions.size(); i++) {
            subscriptions.get(i).close();
         }
      }

   }

}

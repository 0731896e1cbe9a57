/*
 * Loads the main trading chart in the background and then overlays drawn lines saved for coarser
 * time scales. runInBackground may first register the current chart's rendered view with the
 * search service, then loads a workspace from a registered setting, a saved file or the default
 * chart, falling back on parse errors. It also records the data cache's timestamps in scaleSteps
 * and scaleOffsets, which applyChart and loadHigherTimescaleLines later read. In onChartReady,
 * saved charts for each larger time scale are parsed and de-duplicated into linesByKey and
 * published as step 3, whose handler merges them with the chart's existing lines under the legend
 * lock.
 */
package unnamed;

import android.content.Context;

import com.veldefen.atas.framework.markets.exceptions.MarketDataException;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.chart.NDChartType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.achartengine.model.Line;
import org.achartengine.model.LineAlert;
import org.xml.sax.SAXException;

public abstract class MainChartLoadTask extends ChartLoadTask {
  /**
   * Series key to list of lines parsed from higher time scales; null until parseLinesIntoMap runs,
   * and the step 3 handler does nothing while it is null.
   */
  public Map linesByKey;
  public final TradingChartView chart;
  public boolean shouldSaveToCache;
  /**
   * Timestamps and secondary timestamps from the instrument's data cache, set in runInBackground;
   * applyChart and loadHigherTimescaleLines expect them to be set already.
   */
  public long[] scaleSteps;
  public long[] scaleOffsets;
  public MainChartLoadTask(ChartSeriesState state, Quote2 request, boolean shouldRefetchParameters, Context context, CalendarSettings cs, NamedValues overrideParameters, AbstractBaseApplication context2, Integer specifiedTimescale, Long targetDate, int ms, TradingChartView chart2, boolean shouldSaveToCache2, ChartView widget, boolean shouldLoadLinesFromHigherTimescales) {
    super(state, request, shouldRefetchParameters, context, cs, context2, overrideParameters, widget, chart2, specifiedTimescale, targetDate, ms, shouldLoadLinesFromHigherTimescales);
    chart = chart2;
    shouldSaveToCache = shouldSaveToCache2;
  }

  @Override
  public void handleUpdateStep(Integer handlerId) {
    switch (handlerId) {
      case 3:
        // Holds the legend lock so the merge and the panel swap do not interleave with other code
        // synchronized on it.
        synchronized (mainChart.getLegend().getLock()) {
          if (linesByKey != null) {
            LineSelector lines = mainChart.getLineSelector();
            lines.setEnabled(false);
            HashMap merged = new HashMap();
            // New lines go in first and the selector's existing lines are appended per key; the
            // lists from linesByKey are put in as they are, so appending also extends them.
            for (Iterator it = linesByKey.entrySet().iterator(); it.hasNext(); ) {
              Map.Entry newEntry = (Map.Entry) it.next();
              merged.put(newEntry.getKey(), (ArrayList) newEntry.getValue());
            }
            for (Iterator it = lines.linesBySeries.entrySet().iterator(); it.hasNext(); ) {
              Map.Entry newEntry = (Map.Entry) it.next();
              ArrayList lineGroup = (ArrayList) merged.get(newEntry.getKey());
              if (lineGroup != null) lineGroup.addAll((ArrayList) newEntry.getValue());
              else merged.put(newEntry.getKey(), (ArrayList) newEntry.getValue());
            }
            mainChart.setPanelMap(merged);
          }
        }
      break;
      default:
        super.handleUpdateStep(handlerId);
      break;
    }
  }

  @Override
  public final void applyChart(TradingChartView chart) {
    // Depends on runInBackground having filled both arrays; the subclass's populateChart then
    // draws on the prepared view.
    chart.setTimestamps(scaleSteps);
    chart.setSecondaryTimestamps(scaleOffsets);
    populateChart(chart);
  }

  public final void loadHigherTimescaleLines(ChartSaver fileChartManager) throws SAXException {
    ArrayList lines;
    PackedKey key = mainChart.getDataManager().getChartManager().getPriceCalcs();
    Quote2 request = mainChart.getChartRequest();
    String market = key.getValue();
    // A trading account key overrides the market string with exchange|symbol, the same form
    // runInBackground uses for lookups.
    InstrumentKey keyFromBoqo = request.getBasicQuote().getTradingAccountKey();
    if(keyFromBoqo != null) {
      market = keyFromBoqo.getExchange() + "|" + keyFromBoqo.getSymbol();
    }
    lines = new ArrayList();
    for(int i=0; i<scaleSteps.length; i++) {
      // Only strictly larger scales are loaded: with index 5 and steps {1, 5, 15, 60}, charts for
      // 15 and 60 are read, and missing ones are skipped.
      if(key.getIndex() < (int)scaleSteps[i]) {
        String applicableChartString = fileChartManager.loadChart(key.getTag(), market, (int)scaleSteps[i]);
        if(applicableChartString != null) {
          lines.add(applicableChartString);
        }
      }
    }

    parseLinesIntoMap(lines);
  }

  /**
   * Returns true when the line should be dropped: a null line or a null entry in either list
   * always counts as a duplicate, and otherwise a match needs both lines to have a P() that is
   * NaN, infinite or zero plus equal L().k() and N().k(). A line with a finite non-zero P()
   * therefore never matches; lines may be null, updatedList may not.
   */
  public final boolean isDuplicateLine(ArrayList lines, ArrayList updatedList, Line line) {
    if(line == null) {
      return true;
    }

    if(lines != null) {
      for(int i=0; i<lines.size(); i++) {
        Line currentLine = (Line)lines.get(i);

        if(currentLine == null) {
          return true;
        }

        if ((Double.isNaN(currentLine.P())
		|| Double.isInfinite(currentLine.P())
		|| currentLine.P() == 0
		|| currentLine.P() == 0)) {
          if ((Double.isNaN(line.P())
		  || Double.isInfinite(line.P())
		  || line.P() == 0
 		  || line.P() == 0)) {

            if ((currentLine.L().k() == line.L().k()) && (currentLine.N().k() == line.N().k())) {
              return true;
            }
          }
        }
      }
    }

    for(int i=0; i<updatedList.size(); i++) {
      Line currentLine = (Line)updatedList.get(i);

      if(currentLine == null) {
        return true;
      }

      if ((Double.isNaN(currentLine.P())
              || Double.isInfinite(currentLine.P())
              || currentLine.P() == 0
              || currentLine.P() == 0)) {
        if ((Double.isNaN(line.P())
                || Double.isInfinite(line.P())
                || line.P() == 0
                || line.P() == 0)) {

          if ((currentLine.L().k() == line.L().k()) && (currentLine.N().k() == line.N().k())) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Deletes the saved chart for the symbol and time scale and returns false, so the caller in
   * loadChartFallback goes on to load a default.
   */
  public final boolean removeStoredChart(String symbol, ChartSaver fileChartManager, ChartConfig chartSettings, int timescale) {
    fileChartManager.remove(symbol, timescale);
    chartSettings.getPoints();
    chartSettings.getType();
    return false;
  }

  public final void applyDefaultChart(ChartConfig chartSettings) throws MarketDataException {
    int points = chartSettings.getPoints();
    int type = chartSettings.getType();
    int scale = chartSettings.getTickScale();
    // A fixed tickScale on the task overrides the scale from the settings; a resulting scale of 0
    // forces the line chart type.
    Integer fixedPeriod = this.tickScale;
    if(fixedPeriod != null) {
      scale = fixedPeriod.intValue();
    }

    if(scale == 0) {
      type = (int)NDChartType.LINE_CHART.getValue();
    }

    mainChart = this.buildPreviewChart(scale, points, resolveSeriesType(type));
    // Step 1 has no case of its own here; handleUpdateStep passes every id except 3 to the base
    // class.
    this.publishResult(1);
  }

  public final ChartConfig createSettings(int chartType) {
    // Looks up the type string for the instrument type in the adapter's values, falling back to
    // the adapter's name when there is no entry.
    String type = (String) this.defaultChartAdapter.getValues().get(chartType);
    if (type == null) {
      type = this.defaultChartAdapter.getName();
    }

    ChartConfig chartSettings = new ChartConfig();

    ChartConfig.applyParams(chartSettings, type);
    return chartSettings;
  }

  public abstract void populateChart(TradingChartView chartView);

  public final void loadChartFallback(ChartSaver fileChartManager, ChartConfig chartSettings, String symbol, String exchange) throws MarketDataException, SAXException {
    chartSettings.getTickScale();
    Integer fixedPeriod = this.tickScale;
    // Time scale order: the task's fixed tickScale, else the stored or last used scale for the
    // symbol, else the settings' tick scale.
    int timeScale = (fixedPeriod == null ? resolveTimeScale(symbol, fileChartManager, chartSettings.getTickScale()) : fixedPeriod.intValue());
    String chartString = fileChartManager.loadChart(symbol, exchange, timeScale);
    String fullKey = null;
    if(chartString == null) {
      if(this.removeStoredChart(symbol, fileChartManager, chartSettings, timeScale)) return;

      // No saved chart for this scale: use the default chart settings path, or, when none is set,
      // the plot setting for the instrument's time key together with the instrument's full key.
      String settingsPath = new DefaultChartPreferences(appContext, contextInfo).getDefaultChartSettings();
      if(settingsPath == null) {
        String timeKey = AlertMarketInfo.getTimeKey(instrument);
        ValueRecord timeToDefaultChartRecord = chartStyles.getPlotSettings().findValue(timeKey);
        fullKey = instrument.getBasicQuote().getFullKey();
        settingsPath = timeToDefaultChartRecord.getName();
      }

      this.loadWorkspace(settingsPath, fullKey, this.tickScale, symbol);
    } else {
      this.loadWorkspace(chartString, null, this.tickScale, symbol);
    }
  }

  public final void parseLinesIntoMap(ArrayList chartLines) throws SAXException {
    // Replaced on each call, so only lines from the latest load are merged.
    this.linesByKey = new HashMap();
    ConfigParser parser = new ConfigParser(this.userSettings.getRepository(), this.userSettings.getNetwork().getSession(), this.chartStyles);
    LineSelector lineSelector = mainChart.getLineSelector();
    // Shared across every parsed chart and key, so a line matching one already accepted from
    // another scale is dropped.
    ArrayList existingLines = new ArrayList();
    ArrayList lineList;

    for(int i=0; i<chartLines.size(); i++) {
      ChartSeries series = parser.parseChart((String)chartLines.get(i));
      for(Iterator it = series.getLinesByKey().entrySet().iterator(); it.hasNext(); ) {
        Map.Entry entry = (Map.Entry) it.next();
        Integer key  = (Integer) entry.getKey();
        ArrayList lines = (ArrayList) entry.getValue();
        lineList = new ArrayList();

        for(int h=0; h<lines.size(); h++) {
          Line line = (Line)lines.get(h);
          // Tags each line with the time scale of the chart it came from before any comparison.
          line.p0(series.getTickScale());
          if(line instanceof LineAlert) {
            if(!((LineAlert)line).w0()) {
              if (!isDuplicateLine((ArrayList) lineSelector.linesBySeries.get(key), existingLines, line)) {
                lineList.add(line);
                existingLines.add(line);
              }
            } else {
              if (!isDuplicateLine((ArrayList) lineSelector.linesBySeries.get(key), existingLines, line)) {
                lineList.add(line);
                existingLines.add(line);
              }
            }
          } else {
            if(!isDuplicateLine((ArrayList)lineSelector.linesBySeries.get(key), existingLines, line)) {
              lineList.add(line);
              existingLines.add(line);
            }
          }
        }

        // Several charts can hold the same key, so later lists are appended to the first one
        // stored for it.
        ArrayList previousList = (ArrayList)linesByKey.get(key);
        if(previousList != null) previousList.addAll(lineList);
        else this.linesByKey.put(key, lineList);
      }
    }

    this.publishResult(3);
  }

  @Override
  public final String getLogTag() {
    return "Exception while loading the main chart the from local disk.";
  }

  @Override
  public void onResultPublished(Object result) {
    // Routes each published result, an Integer step id, to handleUpdateStep; any other type throws
    // ClassCastException.
    this.handleUpdateStep((Integer)result);
  }

  @Override
  public final Void runInBackground(Startable params) throws MarketDataException, IOException, SAXException {
    WorkspaceInstrument wsi = instrument.getBasicQuote();
    String market = wsi.getMarket();
    String symbol = wsi.getSymbol();
    InstrumentKey ik = wsi.getTradingAccountKey();
    if(ik != null) {
      market = ik.getExchange() + "|" + ik.getSymbol();
    }

    DataRange chartConfig = userSettings.getDataCache(wsi);

    this.scaleSteps = chartConfig.getTimestamps();
    this.scaleOffsets = chartConfig.getSecondaryTimestamps();

    ChartConfig chartSettings = createSettings(wsi.getInstrumentType());

    SearchService searchService = userSettings.getNetwork();

    TradingChartView chart = this.chart;
    if(chart != null) {
      try {
        // Saves the currently shown chart first: its display map is rendered to a string and
        // registered under that chart's own symbol, exchange and time scale.
        if(shouldSaveToCache) {
          Map currentChartView = chart.getDisplayMap();
          String newsQuery = this.chart.getNewsSource().renderToString(currentChartView, this.chart.getServices().getUserProfile().getProvider());

          WorkspaceInstrument wsi2 = this.chart.getWorkspaceConfig();
          String chartMarket = wsi2.getMarket();
          String chartSymbol = wsi2.getSymbol();
          InstrumentKey chartKey = wsi2.getTradingAccountKey();
          String chartExchange = chartKey != null ? chartKey.getExchange() + "|" + chartKey.getSymbol() : chartMarket;

          int period = this.chart.getTimeScale();
          this.chart.getRangeIndex();

          searchService.register(chartSymbol, chartExchange, period, newsQuery);
        }
      } finally {
        // Refreshes the chart's data whether or not saving succeeded; any exception from the
        // refresh is ignored.
        try {this.chart.getDataManager().refreshAll();} catch (Exception e) {}
      }
    }

    UserAccount uset = userSettings.getSettings();
    if(uset.isAutoLoadEnabled()) {
      String settingsPath = searchService.findValue(symbol, market, tickScale);
      String exchange;

      // Lookup order: setting registered for symbol, market and scale, then the service's current
      // key, then the plot setting for the instrument's time key; only the last passes the full
      // key as exchange.
      if (settingsPath == null && (settingsPath = searchService.getKey()) == null) {
        exchange = wsi.getFullKey();
        settingsPath = chartStyles.getPlotSettings().findValue(AlertMarketInfo.getTimeKey(this.instrument)).getName();
      } else {
        exchange = null;
      }

      try {
        loadWorkspace(settingsPath, exchange, tickScale, symbol);
      } catch(SAXException e) {
        // A workspace that fails to parse falls back to a built default chart.
        applyDefaultChart(chartSettings);
      }
    } else {
      ChartSaver fileChartManager = new ChartSaver(appContext, contextInfo);

      String settingsPath = searchService.findValue(symbol, market, tickScale);
      if(settingsPath == null) {
        loadChartFallback(fileChartManager, chartSettings, symbol, market);
      } else {
        try {
          loadWorkspace(settingsPath, null, tickScale, symbol);
        } catch(SAXException e) {
          // Here a parse failure falls back to the saved chart or default settings instead.
          loadChartFallback(fileChartManager, chartSettings, symbol, market); // try from disk
        }
      }
    }

    return null;
  }

  @Override
  public void onChartReady() {
    super.onChartReady();
    ChartSaver fileChartManager = new ChartSaver(appContext, contextInfo);
    // Lines from higher time scales are shown unless the user has turned this preference off; any
    // failure while loading them is printed and the chart is kept as is.
    boolean shouldShowHigherTimescaleLines = UserWorkspaceStore.getUserPreferences(appContext, userSettings.getSettings()).getBoolean("show_lines_from_higher_timescales", true);
    if(shouldShowHigherTimescaleLines == true) {
      try {
        loadHigherTimescaleLines(fileChartManager);
      } catch(SAXException e) {
        e.printStackTrace();
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Prefers the stored time scale, then the last used one, else keeps the given one.
   */
  public final int resolveTimeScale(String symbol, ChartSaver fileChartManager, int timeScale) {
    // -1 marks a missing value: a stored -1 and a last scale of 15 give 15, and both -1 returns
    // the given scale.
    int storedTimeScale = fileChartManager.getStoredTimeScale(symbol, -1);
    if (storedTimeScale == -1) {
      int lastTimeScale = fileChartManager.getLastTimeScale(symbol, -1);
      if (lastTimeScale != -1) {
        timeScale = lastTimeScale;
      }
    } else {
      timeScale = storedTimeScale;
    }
    return timeScale;
  }
}

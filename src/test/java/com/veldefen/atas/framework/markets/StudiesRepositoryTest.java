/*
 * Checks the path that starts a study from its code: through the market data manager, by the
 * repository's count and lookup of study properties, and by building settings from a map of
 * parameters and a map of input series. Each test builds its own daily chart with TestCharts, so
 * the tests share no chart state.
 */
package com.veldefen.atas.framework.markets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.veldefen.atas.framework.markets.studies.TestCharts;
import com.veldefen.atas.framework.markets.studies.rsi.Rsi;
import com.veldefen.atas.framework.markets.studies.sma.SmaSettings;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import unnamed.DoubleSeries;
import unnamed.InterestSubscription;
import unnamed.MarketDataManager;
import unnamed.StudyDataSettings;

/**
 * Starting a study the way the chart screens do: the market data manager asks the studies
 * repository, which finds the study's classes by its code.
 */
public class StudiesRepositoryTest {

    @Test
    public void aStudyStartedThroughTheMarketDataManagerIsOpenedAndShared() throws Exception {
        ChartData chart = TestCharts.dailyChart("EURUSD", new double[] {1, 2, 3, 4, 5, 6, 7, 8});
        MarketDataManager manager = chart.getInstrumentData().getProvider().getOwner();

        // Eight closes with period 4 leave 8 - 4 + 1 = 5 averages; index 0 is the newest bar, so
        // its value is (5 + 6 + 7 + 8) / 4 = 6.5.
        InterestSubscription first = manager.startStudyWithLength(new SmaSettings(4, chart.getCloses()), 10);
        assertEquals("SMA", first.getMarket().getStudyCode());
        DoubleSeries main = first.getMarket().getOutputSeries("main");
        assertEquals(5, main.length());
        assertEquals(6.5, main.valueAt(0), 1e-9);

        // The same settings give the same study data.
        InterestSubscription second = manager.startStudy(new SmaSettings(4, chart.getCloses()));
        assertSame(first.getMarket(), second.getMarket());
        // Both subscriptions hold the one shared study, so its interest count is 2.
        assertEquals(2, first.getMarket().getInterestCount());
    }

    @Test
    public void everyListedStudyIsRegisteredUnderItsCode() {
        // StudiesRepository.txt names the 187 studies of the studies package.
        assertEquals(187, StudiesRepository.getInstance().getAvailableStudiesProperties().size());
        assertEquals("SLOPE", StudiesRepository.getInstance().getStudyProperty("SLOPE").getStudyCode());
    }

    @Test
    public void settingsAreBuiltFromACodeWithTheDefaultParameters() throws Exception {
        ChartData chart = TestCharts.dailyChart("EURUSD", new double[] {1, 2, 3});
        // Parameters and series are keyed by the codes the RSI property declares: "period" and
        // "closes".
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("period", 14);
        Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
        series.put("closes", chart.getCloses());

        StudyDataSettings settings = StudiesRepository.getInstance().getStudySettings("RSI", parameters, series);
        assertNotNull(settings);
        assertEquals(Rsi.class, StudiesRepository.getInstance().getStudyDataClass("RSI"));
        // A period of 14 asks for 15 source points, one more than the period.
        assertEquals(15, settings.getSourceMinimumPoints());
    }
}

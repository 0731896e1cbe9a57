/*
 * Builds a MACD study on a twelve-bar daily chart and chains SMA studies on top of it with
 * StudyUtils.computeStudy. The first test checks that an SMA reads the chosen output series of its
 * parent. The second builds two SMAs in a row and checks that buildStudyChain, starting from the
 * top study, recovers each link's own input index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudiesRepository;
import com.veldefen.atas.framework.markets.studies.TestCharts;
import com.veldefen.atas.framework.markets.studies.macd.MacdSettings;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class StudyUtilsTest {

    @Test
    public void aChainedStudyTakesTheParentStudysOutputAsInput() throws Exception {
        // Installs the parameter resolver before any study starts; each test repeats this so
        // neither depends on the other having run first.
        StudyServices.install(new StudyParameterResolver(StudiesRepository.getInstance(), Locale.US), null, null);
        ChartData chart = TestCharts.dailyChart("EURUSD", new double[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        MarketDataManager manager = chart.getInstrumentData().getProvider().getOwner();
        // The MACD is started directly on the chart's closes with a length of 10 and becomes the
        // parent of the studies below.
        InterestSubscription macd = manager.startStudyWithLength(new MacdSettings(3, 5, 2, chart.getCloses()), 10);

        // An SMA over the MACD's third output, its signal line.
        SeriesDefinition sma = new SeriesDefinition("SMA", Arrays.asList("2"), Arrays.asList(2), null);
        // The index in the definition's input series, 2 here, picks which of the MACD's outputs
        // feeds the new study.
        InterestSubscription sub = StudyUtils.computeStudy(sma, macd, manager, null);

        // assertSame: the SMA's closes input must be the MACD's own signal line series object, not
        // a copy.
        assertSame(macd.getMarket().getOutputSeries("signalLine"), sub.getMarket().getSettings().getInputSeries().get("closes"));
    }

    @Test
    public void eachStudyOfAChainKeepsItsOwnInputSeries() throws Exception {
        StudyServices.install(new StudyParameterResolver(StudiesRepository.getInstance(), Locale.US), null, null);
        ChartData chart = TestCharts.dailyChart("EURUSD", new double[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        MarketDataManager manager = chart.getInstrumentData().getProvider().getOwner();
        InterestSubscription macd = manager.startStudyWithLength(new MacdSettings(3, 5, 2, chart.getCloses()), 10);
        // An SMA over the MACD's signal line (output 2), and a second SMA over that SMA's main line (output 0).
        InterestSubscription sma = StudyUtils.computeStudy(new SeriesDefinition("SMA", Arrays.asList("2"), Arrays.asList(2), null), macd, manager, null);
        // The second SMA is chained on the first SMA, not on the MACD, taking that SMA's output 0.
        InterestSubscription top = StudyUtils.computeStudy(new SeriesDefinition("SMA", Arrays.asList("3"), Arrays.asList(0), null), sma, manager, null);

        // The chain begins at the top study, and each parent becomes the child of the definition
        // above it.
        SeriesDefinition chain = StudyUtils.buildStudyChain(top.getMarket());

        // The top SMA keeps input 0 and its child keeps input 2, so the two links' inputs are not
        // swapped or merged.
        assertEquals(Arrays.asList(0), chain.inputSeries);
        assertEquals(Arrays.asList(2), chain.getChild().inputSeries);
    }
}

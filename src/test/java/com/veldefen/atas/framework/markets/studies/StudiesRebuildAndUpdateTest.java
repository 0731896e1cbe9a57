/*
 * Runs every study class of the studies package over a generated daily chart and checks how the
 * length of its outputs follows new and updated bars, then checks single studies against values
 * worked out by hand from straight-line or hand-made closes. The bulk test finds studies by
 * scanning the compiled classes for names ending in Property. It builds each one by reflection
 * from its property's defaults through check, and gathers every problem into one list so that a
 * single run reports all failing studies. The other tests each build a fresh chart with
 * TestCharts.dailyChart, open one study with a one-point InterestSubscription and mostly read
 * index 0, the newest bar.
 */
package com.veldefen.atas.framework.markets.studies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.alf.Alf;
import com.veldefen.atas.framework.markets.studies.alf.AlfSettings;
import com.veldefen.atas.framework.markets.studies.ama.Ama;
import com.veldefen.atas.framework.markets.studies.ama.AmaSettings;
import com.veldefen.atas.framework.markets.studies.apo.Apo;
import com.veldefen.atas.framework.markets.studies.apo.ApoSettings;
import com.veldefen.atas.framework.markets.studies.chart.Chart;
import com.veldefen.atas.framework.markets.studies.coppockcurve.CoppockCurve;
import com.veldefen.atas.framework.markets.studies.coppockcurve.CoppockCurveSettings;
import com.veldefen.atas.framework.markets.studies.eom.Eom;
import com.veldefen.atas.framework.markets.studies.eom.EomSettings;
import com.veldefen.atas.framework.markets.studies.iftrsi.Iftrsi;
import com.veldefen.atas.framework.markets.studies.iftrsi.IftrsiSettings;
import com.veldefen.atas.framework.markets.studies.kama.Kama;
import com.veldefen.atas.framework.markets.studies.kama.KamaSettings;
import com.veldefen.atas.framework.markets.studies.karb.Karb;
import com.veldefen.atas.framework.markets.studies.karb.KarbSettings;
import com.veldefen.atas.framework.markets.studies.pbands.PBands;
import com.veldefen.atas.framework.markets.studies.pbands.PBandsSettings;
import com.veldefen.atas.framework.markets.studies.raschke.Raschke;
import com.veldefen.atas.framework.markets.studies.raschke.RaschkeSettings;
import com.veldefen.atas.framework.markets.studies.renko.Renko;
import com.veldefen.atas.framework.markets.studies.renko.RenkoSettings;
import com.veldefen.atas.framework.markets.studies.ssc.Ssc;
import com.veldefen.atas.framework.markets.studies.ssc.SscSettings;
import com.veldefen.atas.framework.markets.studies.stc.Stc;
import com.veldefen.atas.framework.markets.studies.stc.StcSettings;
import com.veldefen.atas.framework.markets.studies.tmf.Tmf;
import com.veldefen.atas.framework.markets.studies.tmf.TmfSettings;
import com.veldefen.atas.framework.markets.studies.trendline.TrendLine;
import com.veldefen.atas.framework.markets.studies.trendline.TrendLineSettings;
import com.veldefen.atas.framework.markets.studies.vhf.Vhf;
import com.veldefen.atas.framework.markets.studies.vhf.VhfSettings;
import com.veldefen.atas.framework.markets.studies.vma.Vma;
import com.veldefen.atas.framework.markets.studies.vma.VmaSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import unnamed.DoubleSeries;
import unnamed.InterestSubscription;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

/**
 * Every study of the studies package, built from its property's default parameters over the
 * chart's own series: opening it fills each output for the bars after its warm-up, a new bar
 * appends one value, and an update of that bar replaces it.
 */
public class StudiesRebuildAndUpdateTest {

    /**
     * Studies whose outputs do not follow the bars: the chart itself, a constant (Dummy), bricks
     * (Renko), a fixed set of projections (Rrc), drawings that need their stored points
     * (TrendLine), and studies that need a second instrument (Spread) or an upper time scale
     * chart (PivotPoint).
     */
    private static final List<String> NOT_PER_BAR = Arrays.asList("Chart", "Dummy", "Renko", "Rrc", "TrendLine",
            "Spread", "PivotPoint");

    /**
     * The bulk test's bar count; it also fixes the time of the new bar in check, one day after the
     * last of these bars.
     */
    private static final int BARS = 300;

    @Test
    public void everyStudyFillsItsOutputsAndFollowsNewAndUpdatedBars() throws Exception {
        double[] closes = new double[BARS];
        for (int i = 0; i < BARS; i++) {
            // A wave of amplitude 10, a slow rise of 0.05 per bar and a jagged term ((i * 7919) %
            // 13) / 5.0 between 0 and 2.4, so the closes are neither flat nor a straight line; at
            // i = 0 the close is 100.
            closes[i] = 100 + 10 * Math.sin(i / 7.0) + i * 0.05 + ((i * 7919) % 13) / 5.0;
        }
        // The location must be a directory of class files for the scan below to list the study
        // packages in it.
        File root = new File(Chart.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File studies = new File(root, "com/veldefen/atas/framework/markets/studies");
        List<String> failures = new ArrayList<String>();
        int checked = 0;
        // Each subdirectory is one study package; plain files at this level give an empty array
        // and are passed over.
        for (File pkg : studies.listFiles()) {
            File[] files = pkg.isDirectory() ? pkg.listFiles() : new File[0];
            for (File f : files) {
                String name = f.getName();
                // Only top-level property classes name a study; names with $ are nested or
                // anonymous classes and are skipped.
                if (!name.endsWith("Property.class") || name.contains("$")) {
                    continue;
                }
                // For example, AmaProperty.class gives Ama, and with the package directory ama the
                // class name becomes com.veldefen.atas.framework.markets.studies.ama.Ama.
                String study = name.substring(0, name.length() - "Property.class".length());
                // Studies in NOT_PER_BAR are skipped before check, so they neither count toward
                // checked nor fail.
                if (NOT_PER_BAR.contains(study)) {
                    continue;
                }
                // check returns null when the study passes, otherwise its problems, which are
                // stored after the study name.
                String failure = check("com.veldefen.atas.framework.markets.studies." + pkg.getName() + "." + study, closes);
                checked++;
                if (failure != null) {
                    failures.add(study + ": " + failure);
                }
            }
        }
        // Keeps a scan that finds few or no classes from passing with an empty failure list.
        assertTrue("studies found: " + checked, checked > 150);
        // Comparing with an empty list puts every failure into the assertion message at once.
        assertEquals(new ArrayList<String>(), failures);
    }

    /** Closes from start, each step apart from the one before. */
    private static double[] steps(int count, double start, double step) {
        // For example, steps(5, 100, -1) gives 100, 99, 98, 97, 96, oldest first, as dailyChart
        // expects.
        double[] closes = new double[count];
        for (int i = 0; i < count; i++) {
            closes[i] = start + i * step;
        }
        return closes;
    }

    @Test
    public void iftrsiOfFallingClosesIsNearMinusOne() {
        ChartData chart = TestCharts.dailyChart("IFTRSI", steps(30, 100, -1));
        Iftrsi study = Iftrsi.getInstance(new IftrsiSettings(14, 9, chart.getCloses()));
        // Subscribing with one point opens the study, which fills its outputs from the chart's
        // bars before the assertion reads them.
        new InterestSubscription(study, 1, null).subscribe();

        assertEquals(-1.0, study.getMain().valueAt(0), 0.001);     // RSI 0 gives tanh(-5)
    }

    @Test
    public void eomOfRisingMidpointsIsTheirMovePerBox() {
        ChartData chart = TestCharts.dailyChart("EOM", steps(30, 100, 1));
        // Every bar has volume 1000 and a range of 2, since its high and low lie 1 above and below
        // the close.
        Eom study = Eom.getInstance(new EomSettings(10, 1000, chart.getHighs(), chart.getLows(), chart.getVolumes()));
        new InterestSubscription(study, 1, null).subscribe();

        assertEquals(2.0, study.getMain().valueAt(0), 1e-9);       // move 1 over box 1 / range 2
    }

    @Test
    public void coppockCurveRebuildGivesTheSameValues() {
        ChartData chart = TestCharts.dailyChart("COPPOCK", steps(40, 100, 1));
        CoppockCurve study = CoppockCurve.getInstance(new CoppockCurveSettings(11, 14, 10, chart.getCloses()));
        new InterestSubscription(study, 1, null).subscribe();
        double[] before = study.getMain().toArray();

        study.rebuild();

        // Comparing the text of both arrays makes any value changed by the rebuild fail the test.
        assertEquals(Arrays.toString(before), Arrays.toString(study.getMain().toArray()));
    }

    @Test
    public void apoIsTheFastAverageMinusTheSlowOne() {
        // The chart is made inline, since only its closes are needed.
        Apo apo = Apo.getInstance(new ApoSettings(14, 26, TestCharts.dailyChart("APO", steps(40, 100, 1)).getCloses()));
        new InterestSubscription(apo, 1, null).subscribe();
        // Rising closes: SMA(14) lies (26 - 14) / 2 = 6 above SMA(26).
        assertEquals(6.0, apo.getMain().valueAt(0), 1e-9);
    }

    @Test
    public void alfWithAPeriodBelowFiveHasValues() {
        // Twelve hand-made closes with a period of 2; the test asks only that the newest value not
        // be NaN.
        double[] closes = {10, 11, 13, 12, 14, 15, 13, 16, 17, 16, 18, 19};
        Alf alf = Alf.getInstance(new AlfSettings(2, TestCharts.dailyChart("ALF", closes).getCloses()));
        new InterestSubscription(alf, 1, null).subscribe();
        assertFalse(Double.isNaN(alf.getMain().valueAt(0)));
    }

    @Test
    public void amaOnANewBarEqualsItsRebuild() {
        double[] closes = new double[40];
        for (int i = 0; i < closes.length; i++) {
            closes[i] = 100 + 10 * Math.sin(i / 5.0);
        }
        ChartData chart = TestCharts.dailyChart("AMA", closes);
        Ama ama = Ama.getInstance(new AmaSettings(10, 2, 30, chart.getCloses()));
        new InterestSubscription(ama, 1, null).subscribe();
        // The time 1700000000 + 40 * 86400 is one day after the last of the 40 bars (index 39),
        // and the final true adds it as a new bar, so the study computes that bar step by step.
        chart.getChart().updateContent(1700000000L + closes.length * 86400L, 101, 112, 99, 105, 1000, Double.NaN, true);
        double onNewBar = ama.getMain().valueAt(0);
        // rebuildData recomputes the values from the start; an equal newest value shows that the
        // step for a new bar matches a full pass.
        ama.rebuildData();
        assertEquals(ama.getMain().valueAt(0), onNewBar, 1e-9);
    }

    @Test
    public void kamaFollowsAFallingLineAsFastAsARisingOne() {
        // One hundred closes falling by 1 from 200 to 101.
        ChartData chart = TestCharts.dailyChart("KAMADOWN", steps(100, 200, -1));
        Kama kama = Kama.getInstance(new KamaSettings(2, 30, 10, chart.getCloses()));
        new InterestSubscription(kama, 1, null).subscribe();
        // A straight line has efficiency ratio 1, so the constant is (2/3)^2 = 4/9 and the
        // average settles 1.25 above the falling close, as it settles 1.25 below a rising one.
        assertEquals(chart.getCloses().valueAt(0) + 1.25, kama.getMain().valueAt(0), 1e-6);
    }

    @Test
    public void karbSmoothedLineFollowsTheGapOfAFallingLine() {
        // The same falling line as the KAMA test, 200 down to 101.
        ChartData chart = TestCharts.dailyChart("KARBDOWN", steps(100, 200, -1));
        Karb karb = Karb.getInstance(new KarbSettings(35, 1, 1, 10, chart.getCloses()));
        new InterestSubscription(karb, 1, null).subscribe();
        // The gap (about -14.4) widens slowly, so its smoothing (high, with multiW 1) trails it
        // closely (about -13.8).
        assertEquals(karb.getOscillator().valueAt(0), karb.getHigh().valueAt(0), 1.0);
    }

    @Test
    public void projectionBandsOfARisingLineAreItsNewestHighAndLow() {
        ChartData chart = TestCharts.dailyChart("PBANDSUP", steps(100, 200, 1));
        // Highs and lows of this line are close + 1 and close - 1, so each also rises by 1 per
        // bar.
        PBands bands = PBands.getInstance(new PBandsSettings(14, chart.getHighs(), chart.getLows()));
        new InterestSubscription(bands, 1, null).subscribe();
        // Each older high and low, projected along its own slope, lands on the newest one.
        assertEquals(chart.getHighs().valueAt(0), bands.getUpper().valueAt(0), 1e-6);
        assertEquals(chart.getLows().valueAt(0), bands.getLower().valueAt(0), 1e-6);
    }

    @Test
    public void raschkeOfRisingClosesIsTheGapOfItsAverages() {
        ChartData chart = TestCharts.dailyChart("RASCHKE", steps(20, 100, 1));
        Raschke study = Raschke.getInstance(new RaschkeSettings(3, 10, 3, chart.getHighs(), chart.getLows(), chart.getCloses()));
        new InterestSubscription(study, 1, null).subscribe();
        // Both averages end at the newest bar: SMA(3) lies (10 - 3) / 2 = 3.5 above SMA(10).
        assertEquals(3.5, study.getRaschke().valueAt(0), 1e-9);
    }

    /**
     * The timeout makes a run that does not end within 20 seconds fail instead of blocking the
     * suite.
     */
    @Test(timeout = 20000)
    public void renkoOfAFlatMarketTakesANewClose() {
        ChartData chart = TestCharts.dailyChart("RENKOFLAT", new double[] {100});
        Renko renko = Renko.getInstance(new RenkoSettings(1, chart.getHighs(), chart.getLows(), chart.getCloses(), chart.getVolumes()));
        new InterestSubscription(renko, 1, null).subscribe();
        // Twenty-one flat bars at 100, one day apart after the first, give 22 bars with no range.
        for (int i = 1; i <= 21; i++) {
            chart.getChart().updateContent(1700000000L + i * 86400L, 100, 100, 100, 100, 1000, Double.NaN, true);
        }
        renko.rebuild();     // 22 bars: the pip size becomes their 20-bar ATR, 0
        // The 23rd bar closes at 101 with a range of 1, the first move after the pip size has
        // become 0.
        chart.getChart().updateContent(1700000000L + 22 * 86400L, 100, 101, 100, 101, 1000, Double.NaN, true);
        // The move must give exactly one brick close.
        assertEquals(1, renko.getCloses().length());
    }

    @Test
    public void sscAsksTheChartForItsLongerPeriodBeforeItsPoints() {
        ChartData chart = TestCharts.dailyChart("SSC", steps(5, 100, 1));
        Ssc ssc = Ssc.getInstance(new SscSettings(20, 15, chart.getHighs(), chart.getLows(), chart.getCloses()));
        // The chart holds only 5 bars; the assertion reads how many points the study asked of the
        // chart, not its outputs.
        new InterestSubscription(ssc, 10, null).subscribe();
        // Ten points of a 20-bar high and low need 10 + 20 - 1 bars.
        assertEquals(29, chart.getInterestPoints());
    }

    @Test
    public void stcRisesOnAReboundInADowntrend() {
        // Indexes 0 to 99 fall from 300 to 201; the loop below then sets indexes 100 to 105 to 202
        // through 207, a rebound of 1 per bar.
        double[] closes = steps(106, 300, -1);
        for (int i = 100; i < closes.length; i++) {
            closes[i] = closes[99] + (i - 99);
        }
        Stc stc = Stc.getInstance(new StcSettings(10, 23, 50, TestCharts.dailyChart("STCDOWN", closes).getCloses()));
        new InterestSubscription(stc, 1, null).subscribe();
        // Every MACD value is negative, yet the newest is the highest of its window.
        assertTrue(stc.getMain().valueAt(0) > 0);
    }

    /**
     * Builds the study named by className from defaults alone: the property singleton by
     * reflection, each parameter's default value, each input series taken from the chart study's
     * output series of the same code, then the settings' (Map, Map) constructor and the study's
     * static getInstance. It returns null when every check passes, else the problems as one text.
     */
    private static String check(String className, double[] closes) throws Exception {
        ChartData chart = TestCharts.dailyChart(className, closes);
        // getInstance is static, so invoke takes null as its target.
        StudyProperty property = (StudyProperty) Class.forName(className + "Property").getMethod("getInstance").invoke(null);
        Map<String, Object> parameters = new HashMap<String, Object>();
        for (StudyParameterProperty p : property.getParametersProperties()) {
            parameters.put(p.getCode(), p.getDefaultValue());
        }
        Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
        for (StudySeriesProperty s : property.getInputSeriesProperties()) {
            // Input codes must match the chart study's output codes, such as "closes", for the
            // study to read the chart's bars.
            series.put(s.getCode(), chart.getChart().getOutputSeries(s.getCode()));
        }
        Class<?> settingsClass = Class.forName(className + "Settings");
        Object settings = settingsClass.getConstructor(Map.class, Map.class).newInstance(parameters, series);
        StudyData study = (StudyData) Class.forName(className).getMethod("getInstance", settingsClass).invoke(null, settings);
        new InterestSubscription(study, 1, null).subscribe();

        StringBuilder problems = new StringBuilder();
        for (StudySeriesProperty output : property.getOutputSeriesProperties()) {
            DoubleSeries values = study.getOutputSeries(output.getCode());
            // With 300 bars, fewer than 30 values leaves most bars without output; every short
            // output is reported, not only the first.
            if (values.length() < 30) {
                problems.append(output.getCode()).append(" holds ").append(values.length()).append(" values; ");
            }
        }
        // Only the first declared output is followed through the new bar and its update.
        String first = property.getOutputSeriesProperties()[0].getCode();
        int before = study.getOutputSeries(first).length();
        // One day after the last bar, whose time is 1700000000 + 299 * 86400.
        long time = 1700000000L + BARS * 86400L;
        // The final true adds a new bar at that time.
        chart.getChart().updateContent(time, 101, 112, 99, 105, 1000, Double.NaN, true);
        int afterNewBar = study.getOutputSeries(first).length();
        // The same time with false updates that bar in place, raising the high to 113 and the
        // close to 106.
        chart.getChart().updateContent(time, 101, 113, 99, 106, 1000, Double.NaN, false);
        int afterUpdate = study.getOutputSeries(first).length();
        // A passing study grows by exactly one value on the new bar and keeps that length on the
        // update, for example 271 -> 272 -> 272.
        if (afterNewBar != before + 1 || afterUpdate != afterNewBar) {
            problems.append(first).append(" length ").append(before).append(" -> ").append(afterNewBar)
                    .append(" on a new bar -> ").append(afterUpdate).append(" on its update");
        }
        // Null signals a pass to the caller, which adds to failures only on a non-null text.
        return problems.length() == 0 ? null : problems.toString();
    }

    @Test
    public void tmfWeighsTheBarsOwnCloseInItsTrueRange() {
        // Two hundred closes rising by 2, so each bar's previous close lies 2 below its close
        // while its low lies only 1 below.
        ChartData chart = TestCharts.dailyChart("TMF", steps(200, 100, 2));
        Tmf tmf = Tmf.getInstance(new TmfSettings(21, chart.getHighs(), chart.getLows(), chart.getCloses(), chart.getVolumes()));
        new InterestSubscription(tmf, 1, null).subscribe();
        // True range from the previous close (c - 2) to the high (c + 1): the close sits 2/3 up.
        assertEquals(100.0 / 3, tmf.getMain().valueAt(0), 1e-6);
    }

    @Test
    public void vhfCountsTheNewestCloseChange() {
        double[] closes = steps(30, 100, 1);
        // The newest close becomes 139 instead of 129, 11 above the close before it; with highs
        // and lows at close ± 1, the ten newest bars reach from 119 to 140.
        closes[29] = 139;
        ChartData chart = TestCharts.dailyChart("VHF", closes);
        Vhf vhf = Vhf.getInstance(new VhfSettings(10, chart.getHighs(), chart.getLows(), chart.getCloses()));
        new InterestSubscription(vhf, 1, null).subscribe();
        // Range 140 - 119 over the changes 11 + 8 * 1 of the ten newest closes.
        assertEquals(21.0 / 19, vhf.getMain().valueAt(0), 1e-9);
    }

    @Test
    public void vmaStartsAtTheCloseOfItsFirstBar() {
        // Twelve bars for a period of 10.
        ChartData chart = TestCharts.dailyChart("VMA", steps(12, 100, 1));
        Vma vma = Vma.getInstance(new VmaSettings(10, chart.getCloses()));
        new InterestSubscription(vma, 1, null).subscribe();
        // The highest index holds the oldest value of the study; index 0 holds the newest.
        int oldest = vma.getMain().length() - 1;
        assertEquals(chart.getCloses().valueAt(oldest), vma.getMain().valueAt(oldest), 1e-9);
    }

    @Test
    public void trendLineRisesByItsSlopeToTheNewestBar() {
        ChartData chart = TestCharts.dailyChart("TRENDLINE", steps(20, 100, 1));
        // The line is anchored at the timestamp at index 5, the sixth newest bar.
        TrendLineSettings settings = new TrendLineSettings(1, chart.getTimeStamps().valueAt(5), 100, chart.getTimeStamps());
        // The settings need a store for their points before getInstance; SingleTrendLineStore is
        // an inner class, so it is created through the settings instance.
        settings.setTrendLineStore(settings.new SingleTrendLineStore());
        TrendLine line = TrendLine.getInstance(settings);
        new InterestSubscription(line, 1, null).subscribe();
        // Indexes 0 and 1 are the two newest bars, one day apart, so their difference is the
        // line's rise over one bar.
        assertEquals(1.0, line.getY().valueAt(0) - line.getY().valueAt(1), 1e-9);
    }
}

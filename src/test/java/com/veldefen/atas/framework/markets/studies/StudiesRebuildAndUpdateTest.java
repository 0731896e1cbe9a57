package com.veldefen.atas.framework.markets.studies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.chart.Chart;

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

    private static final int BARS = 300;

    @Test
    public void everyStudyFillsItsOutputsAndFollowsNewAndUpdatedBars() throws Exception {
        double[] closes = new double[BARS];
        for (int i = 0; i < BARS; i++) {
            closes[i] = 100 + 10 * Math.sin(i / 7.0) + i * 0.05 + ((i * 7919) % 13) / 5.0;
        }
        File root = new File(Chart.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File studies = new File(root, "com/veldefen/atas/framework/markets/studies");
        List<String> failures = new ArrayList<String>();
        int checked = 0;
        for (File pkg : studies.listFiles()) {
            File[] files = pkg.isDirectory() ? pkg.listFiles() : new File[0];
            for (File f : files) {
                String name = f.getName();
                if (!name.endsWith("Property.class") || name.contains("$")) {
                    continue;
                }
                String study = name.substring(0, name.length() - "Property.class".length());
                if (NOT_PER_BAR.contains(study)) {
                    continue;
                }
                String failure = check("com.veldefen.atas.framework.markets.studies." + pkg.getName() + "." + study, closes);
                checked++;
                if (failure != null) {
                    failures.add(study + ": " + failure);
                }
            }
        }
        assertTrue("studies found: " + checked, checked > 150);
        assertEquals(new ArrayList<String>(), failures);
    }

    private static String check(String className, double[] closes) throws Exception {
        ChartData chart = TestCharts.dailyChart(className, closes);
        StudyProperty property = (StudyProperty) Class.forName(className + "Property").getMethod("getInstance").invoke(null);
        Map<String, Object> parameters = new HashMap<String, Object>();
        for (StudyParameterProperty p : property.getParametersProperties()) {
            parameters.put(p.getCode(), p.getDefaultValue());
        }
        Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();
        for (StudySeriesProperty s : property.getInputSeriesProperties()) {
            series.put(s.getCode(), chart.getChart().getOutputSeries(s.getCode()));
        }
        Class<?> settingsClass = Class.forName(className + "Settings");
        Object settings = settingsClass.getConstructor(Map.class, Map.class).newInstance(parameters, series);
        StudyData study = (StudyData) Class.forName(className).getMethod("getInstance", settingsClass).invoke(null, settings);
        new InterestSubscription(study, 1, null).subscribe();

        StringBuilder problems = new StringBuilder();
        for (StudySeriesProperty output : property.getOutputSeriesProperties()) {
            DoubleSeries values = study.getOutputSeries(output.getCode());
            if (values.length() < 30) {
                problems.append(output.getCode()).append(" holds ").append(values.length()).append(" values; ");
            }
        }
        String first = property.getOutputSeriesProperties()[0].getCode();
        int before = study.getOutputSeries(first).length();
        long time = 1700000000L + BARS * 86400L;
        chart.getChart().updateContent(time, 101, 112, 99, 105, 1000, Double.NaN, true);
        int afterNewBar = study.getOutputSeries(first).length();
        chart.getChart().updateContent(time, 101, 113, 99, 106, 1000, Double.NaN, false);
        int afterUpdate = study.getOutputSeries(first).length();
        if (afterNewBar != before + 1 || afterUpdate != afterNewBar) {
            problems.append(first).append(" length ").append(before).append(" -> ").append(afterNewBar)
                    .append(" on a new bar -> ").append(afterUpdate).append(" on its update");
        }
        return problems.length() == 0 ? null : problems.toString();
    }
}

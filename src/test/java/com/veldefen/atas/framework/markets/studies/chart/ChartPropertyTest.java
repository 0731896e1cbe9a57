package com.veldefen.atas.framework.markets.studies.chart;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.StudyParameterProperty;

/**
 * The chart study's parameters, whose defaults a new chart study starts with.
 */
public class ChartPropertyTest {

    @Test
    public void theDefaultTimeScaleIsOneOfTheAllowedTimeScales() {
        StudyParameterProperty timeScale = ChartProperty.getInstance().getParameterProperty(ChartProperty.INPUT_PRAMETER_TIME_SCALE);

        assertTrue(timeScale.getDomain().contains(timeScale.getDefaultValue()));
    }
}

/*
 * Encodes a ComplexAlertCondition with encodeForTemplate and rebuilds it from that script with the
 * script constructor. The test checks that the title, template name, timescale and expression
 * survive, and that clone keeps the title.
 */
package com.veldefen.alert.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import unnamed.IndicatorDefinition;
import unnamed.LabeledValue;

/** An alert saved as a template keeps its XML meta-data inside the script; rebuilding from that script restores it. */
public class ComplexAlertTemplateTest {

    @Test
    public void templateScriptRebuildsTitleTimescaleAndExpression() {
        LabeledValue instrument = new LabeledValue("EURUSD", "FX", "Euro/Dollar");
        // The alert has no indicators, the token list C1 AND NOT C2, and a 3600 timescale.
        ComplexAlertCondition alert = new ComplexAlertCondition(new ArrayList<IndicatorDefinition>(),
                new ArrayList<String>(Arrays.asList("C1", "AND", "NOT", "C2")), instrument, 3600L);
        alert.setTitle("Breakout");
        alert.setTemplateName("Daily");

        String script = alert.encodeForTemplate();
        // The script is passed as the failure message, so a failing check prints it.
        assertTrue(script, script.contains("provider=FX, symbol=EURUSD, timeScale=3600"));

        // The rebuild gets a different timescale of 60. Below, 3600 comes from the script as
        // getTimeScale, and 60 becomes getExecutionTimescale.
        ComplexAlertCondition back = new ComplexAlertCondition(script, instrument, 60L);

        assertEquals("Breakout", back.getTitle());
        assertEquals("Daily", back.getTemplateName());
        assertEquals(3600L, back.getTimeScale());
        assertEquals(60L, back.getExecutionTimescale());
        assertEquals(Arrays.asList("C1", "AND", "NOT", "C2"), back.getExpression());
    }

    @Test
    public void aCopiedAlertKeepsItsTitle() {
        ComplexAlertCondition alert = new ComplexAlertCondition(new ArrayList<IndicatorDefinition>(),
                new ArrayList<String>(Arrays.asList("C1")), new LabeledValue("EURUSD", "FX", "Euro/Dollar"), 3600L);
        alert.setTitle("Breakout");

        // clone returns Object, so the result is cast before reading the title.
        assertEquals("Breakout", ((ComplexAlertCondition) alert.clone()).getTitle());
    }
}
